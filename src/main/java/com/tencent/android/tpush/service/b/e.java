/*
 * Runnable that, when run, passes its owner's b and a_3, plus null, to a.
 */
package com.tencent.android.tpush.service.b;

class e implements Runnable {

    final d a_3;

    e(d owner){
        this.a_3=owner;
    }

    @Override
    public void run() {
        a.access$2400(a_3.b,a_3.a_3,null);
    }
}
