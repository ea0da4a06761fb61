// Stand-in for the tester app's sign-in screen (the start-up data's authIntent): one button that signs in
// (answers 0); back answers cancelled.
package com.solsalor.fdktester;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            setResult(0);
            finish();
        });
        setContentView(signIn);
    }

    @Override
    public void onBackPressed() {
        // Cancelled, as the purchase screen answers it.
        setResult(3);
        finish();
    }
}
