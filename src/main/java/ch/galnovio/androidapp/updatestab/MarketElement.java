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
	 * @param mMarketName the mMarketName to set
	 */
	public void setMarketName(String mMarketName) {
		this.mMarketName = mMarketName;
	}
	/**
	 * @return the mMarketNewsUrl
	 */
	public String getMarketNewsUrl() {
		return mMarketNewsUrl;
	}
	/**
	 * @param mMarketNewsUrl the mMarketNewsUrl to set
	 */
	public void setMarketNewsUrl(String mMarketNewsUrl) {
		this.mMarketNewsUrl = mMarketNewsUrl;
	}
	/**
	 * @return the mMarketEventsUrl
	 */
	public String getMarketEventsUrl() {
		return mMarketEventsUrl;
	}
	/**
	 * @param mMarketEventsUrl the mMarketEventsUrl to set
	 */
	public void setMarketEventsUrl(String mMarketEventsUrl) {
		this.mMarketEventsUrl = mMarketEventsUrl;
	}
	/**
	 * @return the mMarketCoursesUrl
	 */
	public String getMarketCoursesUrl() {
		return mMarketCoursesUrl;
	}
	/**
	 * @param mMarketCoursesUrl the mMarketCoursesUrl to set
	 */
	public void setMarketCoursesUrl(String mMarketCoursesUrl) {
		this.mMarketCoursesUrl = mMarketCoursesUrl;
	}
	
	
	
}
