package jp.valdefen.fighting_en;

/** The name of the product being bought, shown in the terms dialog. */
class InAppBillingHelper {
	static String productName;
}
