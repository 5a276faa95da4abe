/*
 * Horizontal toolbar of skinned image buttons. Construction applies the current skin and
 * subscribes to the skin-change broadcast, whose receipt reapplies the bar background and each
 * button background. Buttons are added in order and later reached by child index to replace them,
 * change their visibility or change their icon. Construction, replacing and clearing set
 * needsRefresh, which callers read through isRefreshNeeded.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.mx.garralia.AppConfig;
import com.mx.garralia.kochava.R;
import com.mx.garralia.skin.MxImageButton;

public class MxToolBar extends LinearLayout   implements ActionReceiver
{
  private boolean needsRefresh;
  
  public MxToolBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    needsRefresh = true;
    init();
  }

  public MxToolBar(Context context)
  {
    super(context);
    needsRefresh = true;
    init();
  }

  private void init()
  {
    // Runs during construction, when the bar has no buttons yet, so only the background is set
    // here; addButton skins each new button itself.
    applySkin();
    ActionBroadcastManager.getInstance().registerListener("com.mx.action.skin.changed",  this);
    setOnLongClickListener(null);
  }

  public final void addButton(int i, int j, CommandHandler handler, CharSequence contentDescription)
  {
    // Defaults to weight 1 and width -2 (WRAP_CONTENT), so buttons split the spare width equally.
    addButton(i, j, handler, contentDescription, 1.0F, -2);
  }

  public final void addButton(int i, int j, CommandHandler handler, CharSequence contentDescription, float weight, int width)
  {
    // Height -1 is MATCH_PARENT. j serves both as the MxImageButton's resource and as its skinned
    // image; i goes to the click listener together with the handler.
    android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(width, -1);
    layoutparams.weight = weight;
    MxImageButton imagebutton = new MxImageButton(getContext(), j);
    if(!TextUtils.isEmpty(contentDescription)){
        imagebutton.setContentDescription(contentDescription);
    }
    imagebutton.setImageDrawable(SkinResourceManager.getInstance().getDrawable(j));
    imagebutton.setBackgroundDrawable(SkinResourceManager.getInstance().getDrawable(R.drawable.btn_normal));
    imagebutton.setOnClickListener(new ToolBarItemClickListener(this, handler, i));
    addView(imagebutton, layoutparams);
  }

  public final void replaceButton(int buttonIdx, int commandId, int iconId, CommandHandler commandHandler)
  {
    // getChildAt returns null for an index out of range; that throws when AppConfig's debugMode is
    // set, and is otherwise ignored.
    MxImageButton imagebutton1 = (MxImageButton)getChildAt(buttonIdx);
    if(imagebutton1 == null)
    {
      if(AppConfig.getInstance().debugMode)
        throw new IllegalStateException((new StringBuilder()).append("invalid button index:").append(buttonIdx).toString());
    } else
    {
      String contentDescription = null;
      if(!TextUtils.isEmpty(contentDescription))
      {
        imagebutton1.setContentDescription(contentDescription);
      }
      imagebutton1.setImageDrawable(SkinResourceManager.getInstance().getDrawable(iconId));
      imagebutton1.setBackgroundDrawable(SkinResourceManager.getInstance().getDrawable(R.drawable.btn_normal));
      // The button keeps its position but gets a ToolBarButtonClickListener, a different listener
      // class from the one addButton uses; setDrawableResource records the new icon on the button.
      imagebutton1.setOnClickListener(new ToolBarButtonClickListener(this, commandHandler, commandId));
      imagebutton1.setDrawableResource(iconId);
      needsRefresh = true;
    }
  }

  public final void setButtonVisibility(int buttonIdx, int visibility)
  {
    ImageButton imagebutton = (ImageButton)getChildAt(buttonIdx);
    if(imagebutton != null)
    {
      // Codes: 0 invisible; 1 visible; 2 dimmed to alpha 100 and disabled with visibility
      // unchanged; 3 visible, fully opaque and enabled; 4 gone. Other values and missing indexes
      // do nothing.
      if(visibility == 0)
        imagebutton.setVisibility(View.INVISIBLE);
      else
      if(visibility == 1)
        imagebutton.setVisibility(View.VISIBLE);
      else
      if(visibility == 2)
      {
        imagebutton.setAlpha(100);
        imagebutton.setEnabled(false);
        imagebutton.setFocusable(false);
      } else
      if(visibility == 3)
      {
        imagebutton.setVisibility(View.VISIBLE);
        imagebutton.setAlpha(255);
        imagebutton.setFocusable(true);
        imagebutton.setEnabled(true);
      } else
      if(visibility == 4)
        imagebutton.setVisibility(View.GONE);
    }
  }

  public final void setButtonIcon(int i)
  {
    // Always the fourth button (index 3), and a bar with fewer buttons is left unchanged; unlike
    // addButton, the image is set from the resource directly, not through the skin.
    ImageButton imagebutton = (ImageButton)getChildAt(3);
    if(imagebutton != null)
      imagebutton.setImageResource(i);
  }

  public final boolean isRefreshNeeded()
  {
    return needsRefresh;
  }

  public final void clearButtons()
  {
    removeAllViews();
    needsRefresh = true;
  }

  @Override
  public void onReceiveAction(Context context, Intent intent)
  {
    // Reskins for any action received; the bar subscribes only to the skin change.
    applySkin();
  }

  private void applySkin()
  {
    setBackgroundDrawable(SkinResourceManager.getInstance().getDrawable(R.drawable.menubar_bg));
    for(int i = 0; i < getChildCount(); i++)
    {
      getChildAt(i).setBackgroundDrawable(SkinResourceManager.getInstance().getDrawable(R.drawable.btn_normal));
    }

  }

  @Override
  public void setWeightSum(float weightsum)
  {
    super.setWeightSum(weightsum);
  }
}
