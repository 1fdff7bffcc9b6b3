/*
 * Writes the typed text as a one-record NDEF message onto the next NFC tag that comes near after
 * the write button is pressed. onCreate finds the adapter and builds a pending intent back to this
 * activity. onResume and onPause turn foreground dispatch on and off, so tags seen while the
 * screen is in front arrive in onNewIntent. onClick arms the isWrite flag only when there is text,
 * and onNewIntent writes only when that flag is set and the intent carries a tag.
 */
package com.obsanor;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obsanor.bases.BaseActivity;
import com.obsanor.utils.StringUtils;

/**
 * 把输入的内容写入下一个靠近的NFC标签
 */
@SuppressLint("NewApi")
public class Write2NfcActivity extends BaseActivity {
	private EditText editText;
	private TextView noteText;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	// 点击写入后等待标签
	private boolean isWrite = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_ifo);
		editText = (EditText) findViewById(R.id.editText);
		noteText = (TextView) findViewById(R.id.noteText);
		findViewById(R.id.writeBtn).setOnClickListener(this);
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter == null) {
			noteText.setText("设备不支持NFC");
			finish();
			return;
		}
		// SINGLE_TOP makes the dispatched tag intent reach onNewIntent of this running instance
		// instead of starting a new one.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			// Null filters and tech lists ask for every tag, whatever technologies it has.
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (StringUtils.isEmpty("" + editText.getText())) {
			showToast("请输入要写入的内容");
		} else {
			isWrite = true;
			noteText.setText("请将标签靠近手机");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		// A tag arriving before the button is pressed, or an intent with no tag, leaves the note
		// unchanged.
		if (isWrite && tag != null) {
			noteText.setText(writeTag(tag) ? "写入成功" : "写入失败");
		}
	}

	// 载荷就是输入的文字，ReadNecActivity按UTF-8读取
	private boolean writeTag(Tag tag) {
		NdefMessage message = new NdefMessage(new NdefRecord[] { NdefRecord.createMime(
				"text/plain", ("" + editText.getText()).getBytes(java.nio.charset.StandardCharsets.UTF_8)) });
		try {
			// A tag already holding NDEF is overwritten. Only a tag that lacks NDEF but can be
			// formatted gets the message through format. Any other tag, or any exception from
			// connect, write or close, gives false.
			Ndef ndef = Ndef.get(tag);
			if (ndef != null) {
				try {
					ndef.connect();
					ndef.writeNdefMessage(message);
				} finally {
					ndef.close();
				}
				return true;
			}
			NdefFormatable formatable = NdefFormatable.get(tag);
			if (formatable != null) {
				try {
					formatable.connect();
					formatable.format(message);
				} finally {
					formatable.close();
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
