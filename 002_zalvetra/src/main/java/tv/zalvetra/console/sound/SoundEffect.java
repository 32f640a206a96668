package tv.zalvetra.console.sound;

import tv.zalvetra.console.config.SoundResources;

/**
 * Enum of sound effect types.
 */
public enum SoundEffect {
  OUYAMENU_FOCUS(SoundResources.ouyamenu_focus_stereo),
  OUYAMENU_CLICK(SoundResources.ouyamenu_click_stereo),
  OUYAMENU_IN(SoundResources.ouyamenu_in_stereo),
  KEYBOARD_FOCUS(SoundResources.keyboard_focus_stereo),
  KEYBOARD_CLICK(SoundResources.keyboard_click_stereo),
  KEYBOARD_IN(SoundResources.keyboard_in_stereo),
  KEYBOARD_OUT(SoundResources.keyboard_out_stereo),
  TILE_FOCUS(SoundResources.tile_focus_stereo),
  BUTTON_FOCUS(SoundResources.keyboard_click_stereo),
  BUTTON_CLICK(SoundResources.button_click_stereo),
  PAIRING_SUCCESS(SoundResources.pairing_success_stereo),
  SCROLL_LTR(SoundResources.tile_scroll_medium_lefttoright_stereo),
  SCROLL_RTL(SoundResources.tile_scroll_medium_righttoleft_stereo),
  GAME_CLICK(SoundResources.game_click_stereo),
  EASTER_EGG_OU(SoundResources.ou),
  EASTER_EGG_YA(SoundResources.ya);

  private int resId;

  /**
   * The resource IDs come from SoundResources.
   */
  SoundEffect(int resId) { this.resId = resId; }

  /**
   * @return Resource ID of the sound effect.
   */
  public int getResId() { return resId; }

  /**
   * Access the resource name of this sound effect.
   *
   * @return Resource name of sound effect.
   */
  public String getResourceName() {
    return SoundManager.context.getResources().getResourceEntryName(getResId());
  }
}
