// Stand-in for the tester app's purchase screen: answers the buy intent through TesterStore.
package com.solsalor.fdktester;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        int code;
        try {
            code = TesterStore.completePurchase(getIntent(), result);
        } catch (Exception e) {
            code = 4;
        }
        setResult(code, result);
        finish();
    }
}
