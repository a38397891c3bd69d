package jp.valdefen.fighting_en;

import android.content.Context;

class AppConsts {
	static final String ITEM_ID_ADS_REMOVER = "ads_remover";

	// the items on sale; their names stand at the same index of the array product_names
	static final String[] itemCodeId = {ITEM_ID_ADS_REMOVER, "coins_100", "coins_1000"};

	static String getProductNameById(String id, Context context) {
		String[] names = context.getResources().getStringArray(R.array.product_names);
		for (int i = 0; i < itemCodeId.length; i++) {
			if (itemCodeId[i].equals(id)) {
				return names[i];
			}
		}
		return null;
	}
}
