/*
 * Reads a text record from an NFC tag and routes the user by its contents. On creation it checks
 * that NFC is present and on, prepares foreground dispatch that sends tag intents back to this
 * same activity, and reads the tag if the activity was launched by one. Dispatch is enabled in
 * onResume and disabled in onPause; later tags arrive through onNewIntent. Each read ends in
 * jumpActivity, which opens the aid result screen for a parsable comma-separated payload and the
 * main screen otherwise, finishing this activity either way.
 */
package com.obsanor;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obsanor.bases.BaseActivity;
import com.obsanor.beans.AidBean;
import com.obsanor.utils.StringUtils;

import java.io.UnsupportedEncodingException;

@SuppressLint("NewApi")
public class ReadNecActivity extends BaseActivity {
	private Button toWBtn;
	// 显示读取结果信息
	private TextView ifo_NFC;
	/**
	 * Holds the last payload read; stays empty when no tag data was read, which sends jumpActivity
	 * to the main screen.
	 */
	private String readResult = "";
	private NfcAdapter nfcAdapter;
	// 第一次运行当前Activity
	private boolean isFirst = true;
	private PendingIntent pendingIntent;
	private IntentFilter ndef;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_nfc);
		init();
	}

	/**
	 * 【如果该设备不支持NFC，或用户未启用NFC，则显示相应的提示】
	 */
	private Boolean ifNFCUse() {
		Boolean nfcBool = true;
		// A missing adapter means no NFC hardware and a disabled one is treated alike: both finish
		// the activity and return false so init skips the dispatch setup.
		if (nfcAdapter == null) {
			ifo_NFC.setText("设备不支持NFC\ufffd??");
			finish();
			nfcBool = false;
		} else if ((nfcAdapter != null) && (!nfcAdapter.isEnabled())) {
			ifo_NFC.setText("请在系统设置中先启用NFC功能\ufffd??");
			finish();
			nfcBool = false;
		}

		return nfcBool;
	}

	private void init() {
		toWBtn = (Button) findViewById(R.id.toWBtn);
		toWBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ReadNecActivity.this,
						Write2NfcActivity.class);
				startActivity(intent);
			}
		});
		ifo_NFC = (TextView) findViewById(R.id.ifo_NFC);
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (ifNFCUse()) {
			// 实例化一个PendingIntent对象
			pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
					getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			// 设置我们可以识别的Intent事件
			ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
			// 添加了一个数据类型
			try {
				// Matching any MIME type lets NDEF tags of every data type through the dispatch
				// filter.
				ndef.addDataType("*/*");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				throw new RuntimeException(e);
			}

			mFilters = new IntentFilter[] { ndef };
			// Each inner array is one alternative, so a tag supporting any one of these four
			// technologies matches.
			mTechLists = new String[][] {
					{ NfcA.class.getName() }, { NfcF.class.getName() },
					{ NfcB.class.getName() }, { NfcV.class.getName() } };

			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent()
					.getAction())) {
				System.out.println(getIntent().getAction());
				if (readFromTag(getIntent())) {
					ifo_NFC.setText(readResult);
					System.out.println("1.5...");
				} else {
					ifo_NFC.setText("标签数据为空");
				}
			}
			isFirst = false;
			Log.e("LXL", "onCreate..." + getIntent().getAction());
			// Runs even when the activity was not started by a tag, in which case the empty result
			// opens the main screen.
			jumpActivity(readResult);
		}
	}

	private void jumpActivity(String result) {
		try {
			if (!StringUtils.isEmpty(result)) {
				// 全角逗号统一替换为半角逗号再拆分
				if (result.contains("，")) {
					result = result.replace("，", ",");
				}
				// The payload needs at least ten comma-separated fields; with fewer, the index
				// lookups throw and the catch opens the main screen. For "a,b,c,d,e,f,g,h,i,j",
				// userId is a and the leader name is j, fields h and i are skipped, and the photo
				// URL and emergency contact stay empty.
				String[] userSplit = result.split(",");

				if (userSplit != null) {
					String headUrl = "";
					String userId = userSplit[0];
					String phone = userSplit[1];
					String directlyLeaderPhone = userSplit[2];
					String bloodType = userSplit[3];
					String allergyDrug = userSplit[4];
					String medicalHistory = userSplit[5];
					String username = userSplit[6];
					String instancyContactNam = "";
					String instancyContactPhone = "";
					String directlyLeaderName = userSplit[9];
					AidBean aid = new AidBean(userId, phone, headUrl,
							directlyLeaderPhone, bloodType, allergyDrug,
							medicalHistory, username, instancyContactNam,
							instancyContactPhone, directlyLeaderName);
					goAidResult(aid);
				} else {
					toMain();
				}
			} else {
				toMain();
			}

		} catch (Exception e) {
			e.printStackTrace();
			toMain();
		}
	}

	private void goAidResult(AidBean aid) {
		Intent intent = new Intent(mContext, AidResultActivity.class);
		intent.putExtra("key", aid);
		startActivity(intent);
		finish();
	}

	private void toMain() {
		startActivity(new Intent(mContext, MainActivity.class));
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 取消系统对当前NFC的前台调度
		nfcAdapter.disableForegroundDispatch(this);
		System.out.println("onPause...");
	}

	@Override
	protected void onResume() {
		super.onResume();
		nfcAdapter.enableForegroundDispatch(this, pendingIntent, mFilters,
				mTechLists);
		Log.e("LXL", "onResume:" + getIntent().getAction());
		System.out.println("onResume...");

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		System.out.println("onNewIntent1...");
		System.out.println(intent.getAction());
		readTagFromOnNewIntentAndResume(intent);
	}

	// 从NFC标签获取信息
	private void readTagFromOnNewIntentAndResume(Intent intent) {
		Log.e("LXL", "readTag:" + intent.getAction());
		// For any other action nothing is read, and jumpActivity below still runs with whatever
		// readResult already holds.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())
				|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			System.out.println("onNewIntent2...");
			if (readFromTag(intent)) {
				ifo_NFC.setText(readResult);
				System.out.println("onNewIntent3...");
			} else {
				ifo_NFC.setText("标签数据为空");
			}
		}
		jumpActivity(readResult);
	}

	// 从NFC标签获取信息
	private boolean readFromTag(Intent intent) {
		boolean isDone = false;
		Parcelable[] rawArray = intent
				.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (rawArray != null) {
			Log.e("LXL", "message记录\ufffd?:" + rawArray.length);
			// Only the first record of the first message is used, its whole payload decoded as
			// UTF-8; true is returned only when that decoding succeeds, leaving readResult
			// unchanged otherwise.
			NdefMessage mNdefMsg = (NdefMessage) rawArray[0];
			NdefRecord mNdefRecord = mNdefMsg.getRecords()[0];
			Log.e("LXL", "mNedfRecoder记录\ufffd?:" + mNdefMsg.getRecords().length);
			if (mNdefRecord != null) {
				try {
					readResult = new String(mNdefRecord.getPayload(), "UTF-8");
					isDone = true;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.e("LXL", "没有记录");
		}
		return isDone;
	}
}
