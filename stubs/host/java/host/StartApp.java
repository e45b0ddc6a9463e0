package host;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.shoppy.AppTest;
import com.android.shoppy.R;
import com.android.shoppy.service.call.Product;
import com.android.shoppy.helpers.adapters.ProductsViewGridAdapter;
import com.android.shoppy.view.activity.MainView;

import org.junit.Test;

/**
 * The host's part of starting the app, with Robolectric standing in for an Android device: it starts
 * the backend replacement (stubs/server), points the app at it, launches SplashScreen as the launcher
 * does, follows it to MainView and prints what the home screen shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("Backend replacement at " + server.apiUrl());
		MainView main = launch();
		GridView grid = homeGrid(main);
		ProductsViewGridAdapter adapter = (ProductsViewGridAdapter) grid.getAdapter();
		System.out.println("Home screen, products near you:");
		for (int i = 0; i < adapter.getCount(); i++) {
			Product product = adapter.getAdapterData().get(i);
			View item = adapter.getView(i, null, grid);
			System.out.println("  " + ((TextView) item.findViewById(R.id.itemPrize)).getText()
					+ "  " + product.getDescription() + "  (" + product.getDistance() + " km)");
		}
	}
}
