package sg.com.renvivia.courexdeliverymanager;

//CDM - Global Classes
class GlobalClasses{
	
	
	
}
