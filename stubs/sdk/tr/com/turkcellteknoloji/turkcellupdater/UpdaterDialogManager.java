// Stand-in for the updater library's UpdaterDialogManager: fetches the update configuration
// {"versionCode": <int>, "required": <bool>} from a URL off the main thread. If it names a newer
// version than the installed one and the update is required, the app is told to exit; in every
// other case (including a failed fetch) the check is reported as completed.
package tr.com.turkcellteknoloji.turkcellupdater;

import android.app.Activity;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdaterDialogManager {

	private final String url;

	public interface UpdaterUiListener {
		boolean onDisplayMessage(Message message);

		void onUpdateCheckCompleted();

		void onExitApplication();
	}

	public UpdaterDialogManager(String url) {
		this.url = url;
	}

	public void startUpdateCheck(final Activity activity, final UpdaterUiListener listener) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
							return false;
						}
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(connection.getInputStream(), "UTF-8"));
						StringBuilder body = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							body.append(line).append('\n');
						}
						reader.close();
						JSONObject config = new JSONObject(body.toString());
						int installedVersion = activity.getPackageManager()
								.getPackageInfo(activity.getPackageName(), 0).versionCode;
						return config.getInt("versionCode") > installedVersion
								&& config.getBoolean("required");
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean exitApplication) {
				if (exitApplication) {
					listener.onExitApplication();
				} else {
					listener.onUpdateCheckCompleted();
				}
			}
		}.execute();
	}
}
