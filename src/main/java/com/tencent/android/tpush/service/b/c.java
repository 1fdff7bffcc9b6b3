/*
 * Runnable that, when run, passes fields d, b and c of its owner to a.
 */
package com.tencent.android.tpush.service.b;

class c implements Runnable {

    final b a_3;

    c(b owner){
        this.a_3=owner;
    }

    @Override
    public void run() {
        a.access$2300(a_3.d,a_3.b,a_3.c);
    }
}
