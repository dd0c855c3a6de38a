/*
 * Replaces Robolectric's showDialog(int, Bundle) for every Activity in the tests that load it, so
 * that a managed dialog is built through onCreateDialog(int, Bundle) as on a device. The dialog is
 * cached per id in ShadowActivity's own dialogForId map, prepared on every show and then shown.
 */
package jp.co.belletor.ExchangeDiary;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host part: Android's showDialog creates a managed dialog through onCreateDialog(int, Bundle),
 * which screens may override; Robolectric's calls only onCreateDialog(int). This does what
 * Android does.
 */
@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        // The map is ShadowActivity's private field, read by name through reflection; if
        // Robolectric renames it, this fails at run time.
        Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
        Dialog dialog = dialogs.get(id);
        // A dialog is created only once per id; later calls reuse the cached one, so
        // onCreateDialog sees the args of the first call only.
        if (dialog == null) {
            dialog = ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onCreateDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
            // If onCreateDialog gives null, nothing is cached and false is returned, so a later
            // call tries to create it again.
            if (dialog == null) {
                return false;
            }
            dialog.setOwnerActivity(activity);
            dialogs.put(id, dialog);
        }
        // onPrepareDialog runs before every show, the first included, with the current args, so
        // screens can refresh a cached dialog.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog",
                ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
                ClassParameter.from(Bundle.class, args));
        dialog.show();
        return true;
    }
}
