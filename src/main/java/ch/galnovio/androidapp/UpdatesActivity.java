/*
 * Drives a four-level drill-down in a single ListView: markets, then three fixed categories of a
 * market, then the messages of one feed, then a detail view of one message hosted through the
 * local activity manager. onCreate shows a loading row and starts DownloadXMLTask, which parses
 * the market list off the UI thread and posts fillMarketList back to it. Each fill method swaps
 * the adapter and click listener on the same mListView and records mState, which onBackPressed
 * reads to step one level up. Feed downloads run in DownloadRSSTask, and a download only applies
 * its result if mRSSTask still points at it.
 */
package ch.galnovio.androidapp;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import ch.galnovio.androidapp.updatestab.FeedDetail;
import ch.galnovio.androidapp.updatestab.MarketElement;
import ch.galnovio.androidapp.updatestab.NewsFeedParser;
import ch.galnovio.androidapp.updatestab.rssparser.FeedParser;
import ch.galnovio.androidapp.updatestab.rssparser.FeedParserFactory;
import ch.galnovio.androidapp.updatestab.rssparser.Message;
import ch.galnovio.androidapp.updatestab.rssparser.ParserType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The news and updates activity. Lists news items.
 * 
 */
public class UpdatesActivity extends ActivityGroup 
{
	/**
	 * Which list or view is on screen; onBackPressed switches on it, and LOADING and MARKETS go to
	 * the default back handling.
	 */
	private enum States { LOADING, MARKETS, CATEGORY, RSS, DETAIL };
	
	/**
	 * Created once in fillInitial and reused for every level, with only its adapter and click
	 * listener changing; the detail view replaces it as content view until back restores it.
	 */
	private ListView mListView;
	/**
	 * Messages of the last applied feed download; RSS list rows map to it by position, and it is
	 * read again when back leaves the detail view.
	 */
	private List<Message> mRSSMessages;
	/**
	 * Assigned on the background thread in DownloadXMLTask; when it is non-empty, market list row
	 * ids equal indexes into it.
	 */
	private ArrayList<MarketElement> mMarkets;
	/**
	 * Static and exposed through getSelectedMessage, so code outside this instance can read the
	 * message last clicked in the RSS list.
	 */
	private static Message sSelectedMessage;
	/**
	 * Market whose categories are shown; CategoryClickListener takes its three feed URLs from it.
	 */
	private MarketElement mSelectedMarket;
	/** The feed download whose result the list waits for; null when it waits for none. */
	private DownloadRSSTask mRSSTask;
	/**
	 * Toolbar text for the current level, reapplied in onResume so returning to this activity
	 * restores it.
	 */
	private String mTitle;
	private States mState;
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		fillInitial();
		
		mTitle = getString(R.string.tab_indicator_updates);
		
		// The loading row from fillInitial stays until this task posts fillMarketList.
		new DownloadXMLTask().execute();
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MainCMSA.setToolbarText(mTitle);
	}
	
	@Override
	public void onBackPressed()
	{
		// Each case steps one level up by refilling the list for the previous level, and the fill
		// methods set mState again.
		switch(mState)
		{
			case CATEGORY:
			{
				// A feed still loading is no longer wanted.
				mRSSTask = null;
				fillMarketList();
				
				break;
			}
			
			case RSS:
			{
				fillCategoriesList();
				
				break;
			}
			
			case DETAIL:
			{
				// The detail view replaced the list as content view, so the list is put back first
				// and refilled from the cached messages without a new download.
				setContentView(mListView);
				
				fillRSSList();
				
				break;
			}
			
			default:
			{
				// From LOADING or MARKETS there is no level above, so the activity group handles
				// back.
				super.onBackPressed();
			}
		}
	}
	
	/**
	 * Returns the currently selected message.
	 * @return Currently selected message
	 */
	public static Message getSelectedMessage()
	{
		return sSelectedMessage;
	}
	
	/**
	 * Fills the ListView with "loading" text 
	 */
	private void fillInitial()
	{
		List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
		
		Map<String, Object> entries = new HashMap<String, Object>();
		entries.put("title", getString(R.string.status_loading_entries));
		entries.put("image", "");
		
		listData.add(entries);
		
		mListView = new ListView(this);
		mListView.setAdapter(new SimpleAdapter(this, listData, R.layout.news_feed_list_item, 
									  new String[] {"title", "image"}, 
									  new int[] {R.id.news_list_item_text, R.id.news_list_item_icon}));
		mListView.setBackgroundResource(R.drawable.background);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		
		setContentView(mListView);
		
		mState = States.LOADING;
	}
	
	/**
	 * Fills the ListView with the names of all loaded markets.
	 */
	private void fillMarketList()
	{
		mTitle = getString(R.string.tab_indicator_updates);
		MainCMSA.setToolbarText(mTitle);
		
		List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
		
		// With no markets a single placeholder row is shown, which MarketClickListener ignores.
		if(mMarkets.size() > 0)
		{
			for(int i = 0; i < mMarkets.size(); i++)
			{
				Map<String, Object> entries = new HashMap<String, Object>();
				String marketName = mMarkets.get(i).getMarketName();
				
				entries.put("title", marketName);
				// The icon is looked up in the assets by market name, e.g. a market named X uses
				// news/X.png, and NewsViewBinder loads it.
				entries.put("image", "news/" + marketName + ".png");
				
				listData.add(entries);
			}
		} else {
			Map<String, Object> entries = new HashMap<String, Object>();
			entries.put("title", getString(R.string.error_no_entries));
			entries.put("image", "");
			
			listData.add(entries);
		}
		
		SimpleAdapter sa = new SimpleAdapter(this, listData, R.layout.news_feed_list_item, 
				  new String[] {"title", "image"}, 
				  new int[] {R.id.news_list_item_text, R.id.news_list_item_icon});
		// The binder takes over the icon column, so SimpleAdapter does not try to bind the path
		// string itself.
		sa.setViewBinder(new NewsViewBinder());
		
		mListView.setAdapter(sa);
		// The listener is swapped along with the adapter so clicks are read for the level now
		// shown.
		mListView.setOnItemClickListener(new MarketClickListener());
		
		mState = States.MARKETS;
	}
	
	/**
	 * Fills the ListView with the categories of news.
	 */
	private void fillCategoriesList()
	{
		// Needs mSelectedMarket set by MarketClickListener; back from RSS relies on it still being
		// set.
		mTitle = mSelectedMarket.getMarketName();
		MainCMSA.setToolbarText(mTitle);
		
		List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
		
		// The three rows are fixed, and their order matches cases 0, 1 and 2 in
		// CategoryClickListener.
		Map<String, Object> newsEntry = new HashMap<String, Object>();
		newsEntry.put("title", getString(R.string.updates_news));
		newsEntry.put("image", "news/news_news.png");
		
		listData.add(newsEntry);
		
		Map<String, Object> eventsEntry = new HashMap<String, Object>();
		eventsEntry.put("title", getString(R.string.updates_events));
		eventsEntry.put("image", "news/news_events.png");
		
		listData.add(eventsEntry);
		
		Map<String, Object> coursesEntry = new HashMap<String, Object>();
		coursesEntry.put("title", getString(R.string.updates_courses));
		coursesEntry.put("image", "news/news_course.png");
		
		listData.add(coursesEntry);
		
		SimpleAdapter sa = new SimpleAdapter(this, listData, R.layout.news_feed_list_item, 
				  new String[] {"title", "image"}, 
				  new int[] {R.id.news_list_item_text, R.id.news_list_item_icon});
		sa.setViewBinder(new NewsViewBinder());
		
		mListView.setAdapter(sa);
		mListView.setOnItemClickListener(new CategoryClickListener());
		
		mState = States.CATEGORY;
	}
	
	/**
	 * Fills the ListView with the news entries.
	 */
	private void fillRSSList()
	{
		List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
		
		// Needs mRSSMessages from an applied DownloadRSSTask; an empty feed gets a placeholder row
		// that RSSClickListener ignores.
		if(mRSSMessages.size() > 0)
		{
			for(Message msg : mRSSMessages) 
			{
				Map<String, Object> entries = new HashMap<String, Object>();
				entries.put("title", msg.getTitle());
				entries.put("image", "");
				
				listData.add(entries);
			}
		} else {
			Map<String, Object> entries = new HashMap<String, Object>();
			entries.put("title", getString(R.string.error_no_entries));
			entries.put("image", "");
			
			listData.add(entries);
		}
		
		SimpleAdapter sa = new SimpleAdapter(this, listData, R.layout.news_feed_list_item, 
										  new String[] {"title", "image"}, 
										  new int[] {R.id.news_list_item_text, R.id.news_list_item_icon});
		sa.setViewBinder(new NewsViewBinder());
		
		mListView.setAdapter(sa);
		mListView.setOnItemClickListener(new RSSClickListener());
		
		mState = States.RSS;
	}
	
	/**
	 * Loads the market list asynchronously.
	 * 
	 */
	private class DownloadXMLTask extends AsyncTask<Void, Void, Void>
	{		
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			NewsFeedParser nfp = new NewsFeedParser();
			
			synchronized(UpdatesActivity.this) 
			{
				mMarkets = nfp.parseFeed();
			}
			
			// Views may only be changed on the UI thread, so the list fill is posted there instead
			// of being done here.
			runOnUiThread(new Runnable() 
			{  
				public void run() 
				{
					fillMarketList();
				}
			}); 
			
			return null;
		}
	}
	
	/**
	 * Downloads the feed at the given URL asynchronously.
	 * 
	 */
	private class DownloadRSSTask extends AsyncTask<String, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before the download starts, so the newest started task becomes
			// the awaited one and any older one turns stale.
			mRSSTask = this;
		}
		
		@Override
		protected Void doInBackground(String... params) 
		{
			// Without a URL argument nothing is downloaded and the list keeps its loading row.
			if(params.length >= 1)
			{
				FeedParser parser = FeedParserFactory.getParser(ParserType.DOM, params[0]);
				
				// Parsing runs on the background thread, and the result reaches the UI thread
				// through this final local.
				final List<Message> messages = parser.parse();
				
				runOnUiThread(new Runnable() 
				{  
					public void run() 
					{
						// Only the download the list still waits for fills it: back or a
						// newer download makes this one stale.
						if(mRSSTask == DownloadRSSTask.this)
						{
							mRSSMessages = messages;
							fillRSSList();
						}
					}
				}); 
			}
			
			return null;
		}
	}
	
	/**
	 * Binds list item icons: loads the image from the assets, or hides the icon
	 * when no image path is given.
	 * 
	 */
	private class NewsViewBinder implements SimpleAdapter.ViewBinder 
	{
		@Override
		public boolean setViewValue(View view, Object data,	String textRepresentation) 
		{
			// Returning false lets SimpleAdapter bind the view itself, which is what happens for
			// the title text view.
			boolean isHandled = false;
			
			if (view.getId() == R.id.news_list_item_icon) 
			{
				ImageView im = (ImageView)view;
				String uri = (String)data;
				
				if(uri.equals(""))
				{
					im.setVisibility(View.GONE);
				} else {
					try
					{
						// The path is relative to the assets folder; if opening or reading fails,
						// the icon keeps whatever image it had.
						InputStream is = getAssets().open(uri);
						im.setImageBitmap(BitmapFactory.decodeStream(is));
						is.close();
					} catch(IOException e)
					{
					}
				}
				
				// The icon is claimed even when hidden, so SimpleAdapter does not bind the path
				// itself.
				isHandled = true;
			}
			
			return isHandled;
		}
	}
	
	/**
	 * Listener for clicks on a RSS list item.
	 * 
	 */
	private class RSSClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int index, long id) 
		{
			// The "no entries" placeholder has no message behind it
			if(index >= mRSSMessages.size())
			{
				return;
			}
			
			// Set before the detail view is shown, so back restores the RSS list.
			mState = States.DETAIL;
			
			UpdatesActivity.sSelectedMessage = mRSSMessages.get(index);
			
			Intent i = new Intent(UpdatesActivity.this, FeedDetail.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, the local activity manager finishes any earlier
			// activity under the fixed id FeedDetail and starts a fresh one for each click.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The detail activity's decor view becomes this activity's content, replacing
			// mListView.
			View v = getLocalActivityManager().startActivity("FeedDetail", i).getDecorView();
			
			setContentView(v);
		}
	}
	
	/**
	 * Listener for clicks on a list item that represents a category of news.
	 *
	 */
	private class CategoryClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int index, long id) 
		{
			// While the feed loads, a single loading row is shown; mState stays CATEGORY, so back
			// returns to the market list and drops the pending download.
			List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();
			Map<String, Object> entries = new HashMap<String, Object>();
			entries.put("title", getString(R.string.status_loading_entries));
			entries.put("image", "");
			
			listData.add(entries);
			
			mListView.setAdapter(new SimpleAdapter(UpdatesActivity.this, listData, R.layout.news_feed_list_item, 
					  new String[] {"title", "image"}, 
					  new int[] {R.id.news_list_item_text, R.id.news_list_item_icon}));
			
			// The index follows the row order built in fillCategoriesList; each case sets the
			// title and downloads that category's feed URL.
			switch(index)
			{
				case 0: // news
				{
					mTitle = getString(R.string.updates_news);
					MainCMSA.setToolbarText(mTitle);
					
					new DownloadRSSTask().execute(mSelectedMarket.getMarketNewsUrl());
					
					break;
				}
				
				case 1: // events
				{
					mTitle = getString(R.string.updates_events);
					MainCMSA.setToolbarText(mTitle);
					
					new DownloadRSSTask().execute(mSelectedMarket.getMarketEventsUrl());
					
					break;
				}
				
				case 2: // courses
				{
					mTitle = getString(R.string.updates_courses);
					MainCMSA.setToolbarText(mTitle);
					
					new DownloadRSSTask().execute(mSelectedMarket.getMarketCoursesUrl());
					
					break;
				}
			}
		}
	}

	/**
	 * Listener for clicks on a list item that represents a market.
	 *
	 */
	private class MarketClickListener implements AdapterView.OnItemClickListener 
	{	
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int index, long id) 
		{	
			// The "no entries" placeholder has no market behind it
			if(id < 0 || id >= mMarkets.size())
			{
				return;
			}
			
			// Remember the selected market
			
			mSelectedMarket = mMarkets.get((int)id);
		
			fillCategoriesList();
		}
		
	}
}
