/*
 * Holds the web endpoint URLs, each built from one base domain, a per-action path and a shared
 * file extension; classes that implement this interface inherit them as constants.
 */
package galsalio.com.zerofall;

public interface Constants {
	
	//APIDomain
	final String API_DOMAIN = "http://api.example/";
	final String EXT = ".inc.php";
	final String METHOD_GET_AD = API_DOMAIN + "fakenotifapp/getad" + EXT; 
	final String METHOD_UPDATE_CLICKS = API_DOMAIN + "fakenotifapp/updateclicks" + EXT;
	final String METHOD_UPDATE_IMPRESSION = API_DOMAIN + "fakenotifapp/updateimpression" + EXT;




}
