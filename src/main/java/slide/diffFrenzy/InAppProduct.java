/*
 * Holds a product SKU and a flag saying whether it is managed.
 */
package slide.diffFrenzy;

class InAppProduct{
	String Sku;
	boolean IsManaged;

	public InAppProduct(String sku_, boolean isManaged_){
		Sku = sku_;
		IsManaged = isManaged_;
	}
}
