package com.renvinia.android.edit;

import com.renvinia.android.entity.Collectible;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.List;

/**
 * The kinds of item of the older edit screen with their tabs, and which of them edits a given
 * item. The tabs' sections come from the injector.
 */
public abstract class EditOptionProvider
{
  @Inject
  protected Injector mInjector;

  protected abstract List<EditOption> getNewEditOptionList();

  protected abstract EditOption editOptionForCollectible(List<EditOption> editOptionList, Collectible collectible);
}
