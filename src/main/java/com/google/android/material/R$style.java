/*
 * Maps Material component style names to fixed integer IDs, one public static final int per name.
 * The class has no methods or state beyond these constants, and callers read them statically.
 */
package com.google.android.material;

/**
 * Declared abstract so it cannot be instantiated. It serves only as a namespace for the constants.
 */
public abstract class R$style {
  /**
   * Each value is a compile-time constant, so javac copies it into any class that reads it.
   * Changing one here leaves already compiled callers with the old number until they are rebuilt.
   */
  public static final int Motion_Material3_Spring_Standard_Fast_Spatial = 2131886406;
  public static final int ShapeAppearance_M3_Sys_Shape_Corner_Full = 2131886485;
  public static final int TextAppearance_Design_Tab = 2131886594;
  public static final int TextAppearance_MaterialComponents_Badge = 2131886661;
  public static final int Widget_Design_BottomSheet_Modal = 2131886992;
  public static final int Widget_Design_NavigationView = 2131886995;
  public static final int Widget_Design_ScrimInsetsFrameLayout = 2131886996;
  public static final int Widget_Design_TabLayout = 2131886998;
  public static final int Widget_Design_TextInputEditText = 2131886999;
  public static final int Widget_Design_TextInputLayout = 2131887000;
  public static final int Widget_Material3_MaterialButtonGroup = 2131887114;
  public static final int Widget_Material3_SideSheet = 2131887167;
  public static final int Widget_MaterialComponents_Badge = 2131887213;
  public static final int Widget_MaterialComponents_BottomAppBar = 2131887214;
  public static final int Widget_MaterialComponents_Button = 2131887222;
  public static final int Widget_MaterialComponents_Chip_Action = 2131887236;
  public static final int Widget_MaterialComponents_CompoundButton_CheckBox = 2131887246;
  public static final int Widget_MaterialComponents_CompoundButton_RadioButton = 2131887247;
  public static final int Widget_MaterialComponents_MaterialButtonToggleGroup = 2131887254;
  public static final int Widget_MaterialComponents_MaterialCalendar = 2131887255;
  public static final int Widget_MaterialComponents_MaterialDivider = 2131887279;
  public static final int Widget_MaterialComponents_TimePicker_Clock = 2131887314;
  /**
   * Values rise strictly in declaration order, matching the alphabetical order of the names. No
   * two are equal, so each value maps back to a single name.
   */
  public static final int Widget_MaterialComponents_Toolbar = 2131887322;
}
