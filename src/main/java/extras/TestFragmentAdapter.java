/*
 * Supplies a pager with one page per tutorial image. getItem builds a PageFragment and passes the
 * image's resource id in its arguments, and the fragment shows that image scaled to fit; the page
 * count is the length of PAGES.
 */
package extras;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welviro.sportingbus.R;

/**
 * The tutorial's pages: one fragment a page, each showing its own image.
 */
public class TestFragmentAdapter extends FragmentPagerAdapter {
	static final int[] PAGES = { R.drawable.toutrial1, R.drawable.toutrial2, R.drawable.toutrial3,
			R.drawable.toutrial4, R.drawable.toutrial5, R.drawable.toutrial6 };

	public TestFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Position runs from 0 to PAGES.length - 1, because the pager only asks for positions
		// below getCount.
		PageFragment fragment = new PageFragment();
		Bundle args = new Bundle();
		args.putInt("image", PAGES[position]);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	public static class PageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ImageView image = new ImageView(inflater.getContext());
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The image comes from the arguments, which a recreated fragment keeps, so the
			// fragment needs no constructor arguments.
			image.setImageResource(getArguments().getInt("image"));
			return image;
		}
	}
}
