package sg.com.renvivia.courexdeliverymanager;

//CDM - ConnectToWeb
class ClassesConnectToWeb {

	String BASEURL = "http://mobile.delivery-service.example/gen2/";
	
}
