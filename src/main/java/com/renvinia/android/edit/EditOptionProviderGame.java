/*
 * Builds the two edit options for games, one for ordinary games and one for hardware, each made of
 * a Main and a Personal tab whose fragments come from the injector. editOptionForCollectible then
 * picks between them by the Game's hardware flag, relying on the order in which the list is built.
 */
package com.renvinia.android.edit;

import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.Game;

import java.util.ArrayList;
import java.util.List;

public class EditOptionProviderGame extends EditOptionProvider
{
  @Override
  protected List<EditOption> getNewEditOptionList()
  {
    List<EditOption> editOptionList = new ArrayList<EditOption>();
    
    EditOption addGameEditOption = new EditOption();
    
    // Each tab's fragment is obtained from the injector, so the fragment's own injected fields are
    // filled before the tab holds it.
    EditTab mainTab = new EditTab(mInjector.getInstance(EditGameMainFragment.class), "Main");
    addGameEditOption.mEditTabList.add(mainTab);
    
    EditTab personalTab = 
      new EditTab(mInjector.getInstance(EditGamePersonalFragment.class) , "Personal");
    addGameEditOption.mEditTabList.add(personalTab);
    
    addGameEditOption.mEditOptionTitle = "Add game";
    editOptionList.add(addGameEditOption);

    EditOption addHardwareEditOption = new EditOption();
    
    EditTab mainTabForgetHardware = new EditTab(mInjector.getInstance(EditHardwareMainFragment.class) , "Main");
    addHardwareEditOption.mEditTabList.add(mainTabForgetHardware);
    
    EditTab personalTabForgetHardware = 
      new EditTab(mInjector.getInstance(EditHardwarePersonalFragment.class) , "Personal");
    addHardwareEditOption.mEditTabList.add(personalTabForgetHardware);
    
    addHardwareEditOption.mEditOptionTitle = "Add hardware";
    editOptionList.add(addHardwareEditOption);

    return editOptionList;
  }

  @Override
  protected EditOption editOptionForCollectible(List<EditOption> editOptionList, Collectible collectible) {
    Game game = (Game)collectible;
    // Index 1 is the hardware option and index 0 the game option, so reordering the list in
    // getNewEditOptionList would change this choice; the cast throws ClassCastException for a
    // non-Game.
    return game.isHardware() ? editOptionList.get(1) : editOptionList.get(0);
  }
}
