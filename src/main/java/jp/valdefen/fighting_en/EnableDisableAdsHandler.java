package jp.valdefen.fighting_en;

/** Holds the activity whose ads are turned on and off. */
class EnableDisableAdsHandler {
	private static final EnableDisableAdsHandler instance = new EnableDisableAdsHandler();
	FightingActivity activity;

	static EnableDisableAdsHandler getInstance() {
		return instance;
	}

	void init(FightingActivity a) {
		activity = a;
	}
}
