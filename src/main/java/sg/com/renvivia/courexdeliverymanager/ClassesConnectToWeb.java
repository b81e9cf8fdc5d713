/*
 * Holds the server base URL that each request task prefixes to its script name.
 */
package sg.com.renvivia.courexdeliverymanager;

//CDM - ConnectToWeb
class ClassesConnectToWeb {

	String BASEURL = "https://mobile.delivery-service.example/gen2/";
	
}
