package d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultContractsTest {
    private static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The request intent is the one androidx's registry turns into a permission request; the answer maps to grants. */
    @Test
    public void permissionRequestIntentAndAnswer() {
        RequestMultiplePermissions contract = new RequestMultiplePermissions();
        Intent request = contract.createIntent(RuntimeEnvironment.getApplication(), PERMS);
        assertEquals(ActivityResultContracts.RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] asked = request.getStringArrayExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS);

        Intent answer = new Intent().putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, asked)
                .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, new int[] {0, -1});
        Map<String, Boolean> granted = contract.parseResult(Activity.RESULT_OK, answer);
        assertEquals(2, granted.size());
        assertEquals(true, granted.get(Manifest.permission.CAMERA));
        assertEquals(false, granted.get(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /** A cancelled request, no data, or data without grant results: no permission is reported. */
    @Test
    public void cancelledOrIncompleteAnswerGrantsNothing() {
        RequestMultiplePermissions contract = new RequestMultiplePermissions();
        Intent full = new Intent().putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, PERMS)
                .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, new int[] {0, 0});
        assertTrue(contract.parseResult(Activity.RESULT_CANCELED, full).isEmpty());
        assertTrue(contract.parseResult(Activity.RESULT_OK, null).isEmpty());
        assertTrue(contract.parseResult(Activity.RESULT_OK,
                new Intent().putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, PERMS)).isEmpty());
    }

    /** The request is skipped only when every permission is already held (or none is asked). */
    @Test
    public void synchronousAnswerOnlyWhenAllHeld() {
        Application app = RuntimeEnvironment.getApplication();
        RequestMultiplePermissions contract = new RequestMultiplePermissions();
        shadowOf(app).denyPermissions(PERMS);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertNull(contract.getSynchronousResult(app, PERMS));

        shadowOf(app).grantPermissions(PERMS);
        Map<String, Boolean> held = contract.getSynchronousResult(app, PERMS).getValue();
        assertEquals(2, held.size());
        assertEquals(true, held.get(Manifest.permission.CAMERA));
        assertEquals(true, held.get(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        assertTrue(contract.getSynchronousResult(app, new String[0]).getValue().isEmpty());
    }

    /** The intent goes out unchanged; the result code and data come back as they are, cancelled too. */
    @Test
    public void startActivityForResultPassesIntentAndResult() {
        StartActivityForResult contract = new StartActivityForResult();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        assertSame(pick, contract.createIntent(RuntimeEnvironment.getApplication(), pick));
        assertNull(contract.getSynchronousResult(RuntimeEnvironment.getApplication(), pick));

        Intent data = new Intent().setData(android.net.Uri.parse("content://media/1"));
        ActivityResult ok = contract.parseResult(Activity.RESULT_OK, data);
        assertEquals(Activity.RESULT_OK, ok.getResultCode());
        assertSame(data, ok.getData());
        ActivityResult cancelled = contract.parseResult(Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, cancelled.getResultCode());
        assertNull(cancelled.getData());
    }
}
