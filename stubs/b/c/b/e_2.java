/* Stand-in for androidx AppCompatActivity (obfuscated b.c.b.e_2): written from this app's callers. */
package b.c.b;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

import b.o.b.h_2;

public class e_2 extends Activity {

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public h_2 f() {
        return new h_2(getFragmentManager());
    }
}
