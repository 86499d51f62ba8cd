/*
 * Holds the settings for a MySQL and an Oracle connection, two draw-result query URL templates and
 * a timer period, all as strings. A Config is filled from a Properties object and can be written
 * back with toProperties, using the same key constants both ways.
 */
package wj.run.ssq.model;

import java.util.Properties;

public class Config {
	public static final String p_mysql_url = "ssq.mysql.url";
	public static final String p_mysql_user = "ssq.mysql.user";
	public static final String p_mysql_password = "ssq.mysql.password";
	public static final String p_oracle_url = "ssq.oracle.url";
	public static final String p_oracle_user = "ssq.oracle.user";
	public static final String p_oracle_password = "ssq.oracle.password";
	public static final String p_get_url = "ssq.get.url";
	public static final String p_dlt_url = "ssq.dlt.url";
	/**
	 * Not final and has a static setter, so changing it moves the timer key for every instance, in
	 * both the Properties constructor and toProperties.
	 */
	private static  String p_timer_period="ssq.timer.periodSecond";
	
	
	/**
	 * The {0} and {1} slots sit in issueStart and issueEnd; this class only stores the template
	 * and never fills them.
	 */
	private String url = 
			"http://www.cwl.gov.cn/cwl_admin/front/cwlkj/search/kjxx/findDrawNotice?name=ssq&issueCount=&issueStart={0}&issueEnd={1}&dayStart=&dayEnd=";
	private String dltUrl = 
			"https://webapi.sporttery.cn/gateway/lottery/getHistoryPageListV1.qry?gameNo=85&provinceId=0&pageSize=1000&isVerify=1&pageNo=1&startTerm={0}&endTerm={1}";
	
	/**
	 * Empty-string defaults keep toProperties from passing null to Properties.put, which throws
	 * NullPointerException on a null value.
	 */
	private String mysqlUrl = "";
	private String mysqlUser = "";
	private String mysqlPassword = "";
	private String oracleUrl = "";
	private String oracleUser = "";
	private String oraclePassword = "";
	/**
	 * Kept as text and never parsed here, so a non-numeric value passes through unchecked.
	 */
	private String timerPeriodSecond="60";
	
	/**
	 * Leaves every field at its default.
	 */
	public Config() {
		
	}
	/**
	 * 缺少的键保留默认值
	 */
	public Config(Properties p) {
		mysqlUrl = p.getProperty(p_mysql_url, mysqlUrl);
		mysqlUser = p.getProperty(p_mysql_user, mysqlUser);
		mysqlPassword = p.getProperty(p_mysql_password, mysqlPassword);
		oracleUrl = p.getProperty(p_oracle_url, oracleUrl);
		oracleUser = p.getProperty(p_oracle_user, oracleUser);
		oraclePassword = p.getProperty(p_oracle_password, oraclePassword);
		timerPeriodSecond = p.getProperty(p_timer_period, timerPeriodSecond);
		this.url = p.getProperty(p_get_url, url);
		this.dltUrl = p.getProperty(p_dlt_url, dltUrl);
	}
	
	public static String getP_timer_period() {
		return p_timer_period;
	}
	public static void setP_timer_period(String p_timer_period) {
		Config.p_timer_period = p_timer_period;
	}
	public String getDltUrl() {
		return dltUrl;
	}
	public void setDltUrl(String dltUrl) {
		this.dltUrl = dltUrl;
	}
	public String getMysqlPassword() {
		return mysqlPassword;
	}
	public void setMysqlPassword(String mysqlPassword) {
		this.mysqlPassword = mysqlPassword;
	}
	public String getMysqlUrl() {
		return mysqlUrl;
	}
	public void setMysqlUrl(String mysqlUrl) {
		this.mysqlUrl = mysqlUrl;
	}
	public String getMysqlUser() {
		return mysqlUser;
	}
	public void setMysqlUser(String mysqlUser) {
		this.mysqlUser = mysqlUser;
	}
	public String getOraclePassword() {
		return oraclePassword;
	}
	public void setOraclePassword(String oraclePassword) {
		this.oraclePassword = oraclePassword;
	}
	public String getOracleUrl() {
		return oracleUrl;
	}
	public void setOracleUrl(String oracleUrl) {
		this.oracleUrl = oracleUrl;
	}
	public String getOracleUser() {
		return oracleUser;
	}
	public void setOracleUser(String oracleUser) {
		this.oracleUser = oracleUser;
	}
	
	
	public String getTimerPeriodSecond() {
		return timerPeriodSecond;
	}
	public void setTimerPeriodSecond(String timerPeriodSecond) {
		this.timerPeriodSecond = timerPeriodSecond;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * A value set to null through a setter makes the matching put throw, except for the timer
	 * period.
	 */
	public Properties toProperties() {
		Properties p = new Properties();
		p.put(p_mysql_url, getMysqlUrl());
		p.put(p_mysql_user, getMysqlUser());
		p.put(p_mysql_password, getMysqlPassword());
		p.put(p_get_url, getUrl());
		p.put(p_dlt_url, getDltUrl());
		p.put(p_oracle_url, getOracleUrl());
		p.put(p_oracle_user, getOracleUser());
		p.put(p_oracle_password, getOraclePassword());
		// Concatenating with "" turns a null period into the text "null", so this put cannot
		// throw.
		p.put(p_timer_period, getTimerPeriodSecond() + "");
		return p;
	}
}
