// Plain stand-in for outside code (in.LunaDev.Vennela) that can't be had: Luna does and shows nothing.
package in.LunaDev;

import android.app.Activity;

public class Vennela {

    public static void Luna(Activity activity) {
    }
}
