/*
 * Value holder for a promoted app: its package name plus int values for the title, the message and
 * two button labels.
 */
package slide.diffFrenzy;

class MyPromoApp{

	public String PackageName;
	public int Title;
	public int Message;
	public int BtnNo;
	public int BtnYes;
	
	public MyPromoApp(String packageName_, int title_, int message_, int btnNo_, int btnYes_){
		PackageName = packageName_;
		Title = title_;
		Message = message_;
		BtnNo = btnNo_;
		BtnYes = btnYes_;
	}
}
