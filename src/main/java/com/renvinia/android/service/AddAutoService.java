package com.renvinia.android.service;

import com.renvinia.android.enums.CollectionStatus;

/**
 * The older add screens' name for adding Core results; the adding itself is the current add
 * service's, reached through AddAutoActivity.addSearchResults. Holds where those screens add to.
 */
public final class AddAutoService {

	public enum InsertCollectionStatus {
		COLLECTION(CollectionStatus.IN_COLLECTION),
		WISH_LIST(CollectionStatus.ON_WISH_LIST);

		private final CollectionStatus mCollectionStatus;

		InsertCollectionStatus(CollectionStatus collectionStatus) {
			mCollectionStatus = collectionStatus;
		}

		/**
		 * The collection status the added items get.
		 */
		public CollectionStatus getCollectionStatus() {
			return mCollectionStatus;
		}
	}

	private AddAutoService() {
	}
}
