package ch.galnovio.androidapp.updatestab;

public class MarketElement {

	private String mMarketName;
	private String mMarketNewsUrl;
	private String mMarketEventsUrl;
	private String mMarketCoursesUrl;
	
	
	/**
	 * @return the mMarketName
	 */
	public String getMarketName() {
		return mMarketName;
	}
	/**
	 * @param marketName the mMarketName to set
	 */
	public void setMarketName(String marketName) {
		mMarketName = marketName;
	}
	/**
	 * @return the mMarketNewsUrl
	 */
	public String getMarketNewsUrl() {
		return mMarketNewsUrl;
	}
	/**
	 * @param marketNewsUrl the mMarketNewsUrl to set
	 */
	public void setMarketNewsUrl(String marketNewsUrl) {
		mMarketNewsUrl = marketNewsUrl;
	}
	/**
	 * @return the mMarketEventsUrl
	 */
	public String getMarketEventsUrl() {
		return mMarketEventsUrl;
	}
	/**
	 * @param marketEventsUrl the mMarketEventsUrl to set
	 */
	public void setMarketEventsUrl(String marketEventsUrl) {
		mMarketEventsUrl = marketEventsUrl;
	}
	/**
	 * @return the mMarketCoursesUrl
	 */
	public String getMarketCoursesUrl() {
		return mMarketCoursesUrl;
	}
	/**
	 * @param marketCoursesUrl the mMarketCoursesUrl to set
	 */
	public void setMarketCoursesUrl(String marketCoursesUrl) {
		mMarketCoursesUrl = marketCoursesUrl;
	}
	
	
	
}
