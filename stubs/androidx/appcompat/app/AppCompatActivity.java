// Stand-in for androidx.appcompat.app.AppCompatActivity: a FragmentActivity (the screens use the
// framework theme and widgets directly).
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
