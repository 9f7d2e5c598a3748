/*
 * Shows hot search words in a MultipleTextView and hands a tapped word to the delegate's search.
 * Creating the view fires a SEARCH_TIP request, and this fragment receives the reply as the
 * GaoINet delegate. An empty reply falls back to the string-array resource, and an "ok" reply
 * supplies its "list" field. m_searchArr holds the words last shown; the click handler indexes it
 * by position, so it must match what the view displays.
 */
package com.zenbedor.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.uilib.MultipleTextView;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SearchFragment extends BaseFragment implements
		MultipleTextView.OnMultipleTVItemClickListener, GaoINet.Delegate {
	public static final String Tag = "SearchFragment";
	SearchDelegate delegate;
	public SearchFragment() {

	}

	View rootview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		View v = inflater.inflate(R.layout.search_fragment, container, false);
		rootview = v;
		MultipleTextView mutv = (MultipleTextView) v
				.findViewById(R.id.search_hot_words_tv);
		
		// Clicks can arrive before any reply; they are ignored while m_searchArr is still null.
		mutv.setOnMultipleTVItemClickListener(this);
		String[] tips = getActivity().getResources().getStringArray(
				R.array.search_hot_words);
		// 请求热词
		RequestorFactory.createRequest(
				RequestorFactory.RequestType.SEARCH_TIP, null, this)
				.requestNextPage();
		return v;
	}

	public void setDelegate(SearchDelegate delegate) {
		this.delegate = delegate;
	}

	List<String> m_searchArr;

	@Override
	public void onGaoNetResponseComplete(String result) {
		// This relies on rootview, which onCreateView sets, so the reply must arrive after the
		// view has been created.
		MultipleTextView mutv = (MultipleTextView) rootview
				.findViewById(R.id.search_hot_words_tv);
		// A null or empty reply uses the bundled hot words, but only when that array has entries.
		if (TextUtils.isEmpty(result)) {
			String[] tips = getActivity().getResources().getStringArray(
					R.array.search_hot_words);
			if (tips != null && tips.length > 0) {
				m_searchArr = Arrays.asList(tips);
				mutv.setTextViews(m_searchArr);
			}
			return;
		}
		Map<String, String> info = JsonUtils.jsonToMap(result);
		if (info != null) {
			// Any "success" value other than "ok" returns early, leaving the words on screen and
			// m_searchArr unchanged.
			if (!"ok".equals(info.get("success"))) {
				return;
			}
			// m_searchArr is replaced before the null check, so the click handler always uses the
			// list this reply produced.
			m_searchArr = JsonUtils.jsonToList(info.get("list"));
			if (m_searchArr != null) {
				mutv.setTextViews(m_searchArr);
			}
		}
	}

	@Override
	public void onCloseClick(View entryView, int position) {
	}

	@Override
	public void onMultipleTVItemClick(View entryView, int position) {
		if (null == m_searchArr) {
			return;
		}
		// The position indexes the same list passed to setTextViews; positions outside it are
		// dropped.
		if (position >= 0 && position < m_searchArr.size()) {
			if (delegate != null) {
				delegate.search(m_searchArr.get(position));
			}
		}
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (null == v) {
				return false;
			}
			// Only a touch on the search bar opens an empty search, with no key and tab 0, and
			// consumes the touch; touches on any other view pass through.
			if (v.getId() == R.id.searchbar) {
				SearchOtherFragment searchfragment = SearchOtherFragment
						.newInstance(null, 0);
				FragmentControl.getInstance().showMainFrag(searchfragment,
						"SearchOtherFragment");
				return true;
			} else {
				return false;
			}
		}
	};

	@Override
	public void Resume() {
		super.Resume();
		// Page timing is paired across Resume and Pause under the name "SearchFragment".
		MobclickAgent.onPageStart("SearchFragment");
	}

	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd("SearchFragment");
	}
	@Override
	public void onDestroy() {
		// Clearing the delegate stops any later search calls from reaching it after the fragment
		// is destroyed.
		delegate = null;
		super.onDestroy();
	}
}
