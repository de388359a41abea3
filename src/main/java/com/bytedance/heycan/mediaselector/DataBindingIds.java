/*
 * Integer ids for bindable variables, compared against the variableId and fieldId values that the
 * binding classes receive.
 */
package com.bytedance.heycan.mediaselector;

public class DataBindingIds
{
   public static final  int ALL
        = 0;
   public static final  int AUDIO
        = 1;
   public static final  int AUDIO_EXTRACT_VIEW_MODEL
        = 2;
   public static final  int VIEW_MODEL
        = 8;
}
