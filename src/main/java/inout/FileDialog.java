/*
 * Builds the list of file names ending in the extension inside the directory named by
 * R.string.directory under the external storage root, shows them in an alert dialog titled
 * loadWay, and on a tap passes the chosen file's full path to the listener with
 * ACTION_SELECTED_FILE. setListener has to be called before the user taps an item, because onClick
 * calls the listener directly.
 */
package inout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.bralanix.emespy.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lets the user pick a file with the given extension in the application directory on external
 * storage, and hands its path to the listener.
 */
public class FileDialog {

	public static final int ACTION_SELECTED_FILE = 1;

	public interface ActionListener {
		void userAction(int action, String filePath);
	}

	private Activity activity;
	private String extension;
	private ActionListener listener;

	public FileDialog(Activity activity, String extension) {
		this.activity = activity;
		this.extension = extension;
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	public void selectFile() {
		File directory = new File(Environment.getExternalStorageDirectory() + "/" + activity.getString(R.string.directory));
		final ArrayList<String> names = new ArrayList<String>();
		File[] files = directory.listFiles();
		// listFiles gives null when the directory is missing or can't be listed, and the dialog
		// then opens with no items. endsWith is case-sensitive, so ".kml" matches "a.kml" but not
		// "a.KML".
		if (files != null)
			for (File f : files)
				if (f.getName().endsWith(extension))
					names.add(f.getName());
		final String path = directory.getPath();
		new AlertDialog.Builder(activity)
				.setTitle(R.string.loadWay)
				.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is a position in the array given to setItems, which was built from
						// names in the same order, so names.get(which) is the tapped entry.
						listener.userAction(ACTION_SELECTED_FILE, path + "/" + names.get(which));
					}
				})
				.show();
	}
}
