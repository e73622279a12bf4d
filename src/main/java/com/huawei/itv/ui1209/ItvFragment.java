/*
 * Base class for the app's fragments. It holds the shared back and channel-type buttons, a main
 * title and a TitleInterface, and supplies empty hooks that subclasses override:
 * checkBackButtonState, fillLive and onExit. Subclasses must still implement onKeyBack.
 */
package com.huawei.itv.ui1209;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;

public abstract class ItvFragment extends Fragment implements KeyBackInterface,ExitInterface{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected ImageButton backButton;
    protected ImageButton channelTypeButton;
    private String mainTitle;
    private TitleInterface titleInterface;
    
    public void removeBackButton(){
        // Clearing the reference makes later state checks skip the button.
        backButton = null;
    }
    
    public void setBackButton(ImageButton backButton) {
        this.backButton = backButton;
        // The button starts hidden; subclasses call this and then recompute its visibility.
        backButton.setVisibility(View.INVISIBLE);
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public TitleInterface getTitleInterface() {
        return titleInterface;
    }

    public void setTitleInterface(TitleInterface titleInterface) {
        this.titleInterface = titleInterface;
    }
    
    public void checkBackButtonState(){}

    public void fillLive(Object objs){}
    
    @Override
    public void onExit() {
    }
}
