package com.galnebex;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        /** <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>left</code></td><td>0</td><td>The menu slides in from the left</td></tr>
<tr><td><code>right</code></td><td>1</td><td>The menu slides in from the right</td></tr>
<tr><td><code>left_right</code></td><td>2</td><td>The menu slides in from both left and right</td></tr>
</table>
   */
        public static final int mode=0x7f010013;
        /**  The above view that is used with slidingmenumain_menu 
         <p>Must be a resource reference; that is, it can have one of the following formats: <code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>, <code>@[<i>package</i>:]<i>type</i>/<i>name</i></code>, or <code>@<i>package</i>:<i>type</i>/<i>name</i></code>.</p>
         */
        public static final int viewAbove=0x7f010014;
        /**  The slidingmenumain_menu that is used with the above view 
         <p>Must be a resource reference; that is, it can have one of the following formats: <code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>, <code>@[<i>package</i>:]<i>type</i>/<i>name</i></code>, or <code>@<i>package</i>:<i>type</i>/<i>name</i></code>.</p>
         */
        public static final int viewBehind=0x7f010015;
        /**  The margin on the right of the above view when the slidingmenumain_menu is shown, or the offset if using
        slidingmenumain_MODE_LEFT_RIGHT 
         <p>Must be a dimension value, which is a floating point number
appended with a unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and
mm (millimeters).</p>
         */
        public static final int behindOffset=0x7f010016;
        /**  The width of the slidingmenumain_menu 
         <p>Must be a dimension value, which is a floating point number
appended with a unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and
mm (millimeters).</p>
         */
        public static final int behindWidth=0x7f010017;
        /**  The scroll scale of the slidingmenumain_menu 
         <p>Must be a floating point value, such as "<code>1.2</code>".</p>
         */
        public static final int behindScrollScale=0x7f010018;
        /** Flag denoting the margin that can be used for touching the screen 
<p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>margin</code></td><td>0</td><td>Sets the size to the default margin size</td></tr>
<tr><td><code>fullscreen</code></td><td>1</td><td>Sets the size to the full screen</td></tr>
<tr><td><code>none</code></td><td>2</td><td>Sets the size to 0, preventing touch events from being used
            with the above view</td></tr>
</table>
         */
        public static final int touchModeAbove=0x7f010019;
        /** Flag denoting the margin that can be used for touching the screen 
<p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>margin</code></td><td>0</td><td>Sets the size to the default margin size</td></tr>
<tr><td><code>fullscreen</code></td><td>1</td><td>Sets the size to the full screen</td></tr>
<tr><td><code>none</code></td><td>2</td><td>Sets the size to 0, preventing touch events from being used
            with the slidingmenumain_menu that is behind whatever you're using</td></tr>
</table>
         */
        public static final int touchModeBehind=0x7f01001a;
        /**  The width of the shadow bordering the slidingmenumain_menu 
         <p>Must be a dimension value, which is a floating point number
appended with a unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and
mm (millimeters).</p>
         */
        public static final int shadowWidth=0x7f01001c;
        /**  The drawable that is used as the shadow bordering the slidingmenumain_menu 
         <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
         */
        public static final int shadowDrawable=0x7f01001b;
        /** Whether or not the slidingmenumain_menu should fade in and out as it is opened and closed 
<p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".</p>
         */
        public static final int fadeEnabled=0x7f01001d;
        /**  How much the slidingmenumain_menu should fade in and out when opened or closed (only if
        fadeEnabled is set to 'true' 
         <p>Must be a floating point value, such as "<code>1.2</code>".</p>
         */
        public static final int fadeDegree=0x7f01001e;
        /**  Whether or not the selector is drawn while scrolling the slidingmenumain_menu 
         <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".</p>
         */
        public static final int selectorEnabled=0x7f01001f;
        /**  A drawable to draw over the shadow of the above view 
         <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>
         */
        public static final int selectorDrawable=0x7f010020;
    }
    public static final class dimen {
        public static final int padding_small=0x7f060009;
        public static final int padding_large=0x7f06000b;
        public static final int padding_medium=0x7f06000a;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02007d;
        public static final int transparent2=0x7f02019a;
        public static final int pk_btn_bg=0x7f020118;
        public static final int btn_style_alert_dialog_cancel=0x7f02004d;
        public static final int btn_style_alert_dialog_cancel_normal=0x7f02004e;
        public static final int btn_bg=0x7f020043;
        public static final int btn_style_alert_dialog_background=0x7f020049;
        public static final int btn_style_alert_dialog_special_normal=0x7f020050;
        public static final int u113=0x7f02019b;
        public static final int ic_action_search=0x7f02007c;
        public static final int btn_style_alert_dialog_special_pressed=0x7f020051;
        public static final int btn_style_alert_dialog_special=0x7f02004f;
        public static final int btn_style_alert_dialog_button_pressed=0x7f02004c;
        public static final int btn_style_alert_dialog_button_normal=0x7f02004b;
        public static final int btn_style_alert_dialog_button=0x7f02004a;
        public static final int bg=0x7f02003e;
    }
    public static final class layout {
        public static final int pv_popup_two=0x7f030055;
        public static final int pv_popup_one2=0x7f030054;
        public static final int prompt=0x7f03004f;
        public static final int pv_popup_one=0x7f030053;
        public static final int activity_main=0x7f030000;
        public static final int date_popup=0x7f03003b;
        public static final int height_pv_popup=0x7f030040;
        public static final int height_popup2=0x7f03003f;
        public static final int alert_dialog=0x7f03003a;
        public static final int drop_menu=0x7f03003c;
        public static final int drop_menu_item=0x7f03003d;
        public static final int prompt_pwd=0x7f030050;
        public static final int slidingmenumain=0x7f030056;
        public static final int pic_select=0x7f03004c;
    }
    public static final class styleable {
        /**
     Attributes that can be used with a slidingmenumain.
     <p>Includes the following attributes:</p>
     <table>
     <colgroup align="left" />
     <colgroup align="left" />
     <tr><th>Attribute</th><th>Description</th></tr>
     <tr><td><code>{@link #SlidingMenu_behindOffset com.galnebex:behindOffset}</code></td><td>  An offset is a value that lets you change how much of the slidingmenumain_menu is shown.</td></tr>
     <tr><td><code>{@link #SlidingMenu_behindScrollScale com.galnebex:behindScrollScale}</code></td><td>  The scroll scale of the slidingmenumain_menu</td></tr>
     <tr><td><code>{@link #SlidingMenu_behindWidth com.galnebex:behindWidth}</code></td><td>  The width of the slidingmenumain_menu</td></tr>
     <tr><td><code>{@link #SlidingMenu_fadeDegree com.galnebex:fadeDegree}</code></td><td>  How much the slidingmenumain_menu should fade in and out when opened or closed (only if
        fadeEnabled is set to 'true'</td></tr>
     <tr><td><code>{@link #SlidingMenu_fadeEnabled com.galnebex:fadeEnabled}</code></td><td> Whether or not the slidingmenumain_menu should fade in and out as it is opened and closed</td></tr>
     <tr><td><code>{@link #SlidingMenu_mode com.galnebex:mode}</code></td><td>
     <p>This is a private symbol.
     </td></tr>
     <tr><td><code>{@link #SlidingMenu_selectorDrawable com.galnebex:selectorDrawable}</code></td><td>  A drawable to draw over the shadow of the above view</td></tr>
     <tr><td><code>{@link #SlidingMenu_selectorEnabled com.galnebex:selectorEnabled}</code></td><td>  Whether or not the selector is drawn while scrolling the slidingmenumain_menu</td></tr>
     <tr><td><code>{@link #SlidingMenu_shadowDrawable com.galnebex:shadowDrawable}</code></td><td>  The drawable that is used as the shadow bordering the slidingmenumain_menu</td></tr>
     <tr><td><code>{@link #SlidingMenu_shadowWidth com.galnebex:shadowWidth}</code></td><td>  The width of the shadow bordering the slidingmenumain_menu</td></tr>
     <tr><td><code>{@link #SlidingMenu_touchModeAbove com.galnebex:touchModeAbove}</code></td><td> Flag denoting the margin that can be used for touching the screen</td></tr>
     <tr><td><code>{@link #SlidingMenu_touchModeBehind com.galnebex:touchModeBehind}</code></td><td> Flag denoting the margin that can be used for touching the screen</td></tr>
     <tr><td><code>{@link #SlidingMenu_viewAbove com.galnebex:viewAbove}</code></td><td>  The above view that is used with slidingmenumain_menu</td></tr>
     <tr><td><code>{@link #SlidingMenu_viewBehind com.galnebex:viewBehind}</code></td><td>  The slidingmenumain_menu that is used with the above view</td></tr>
     </table>
     @see #SlidingMenu_behindOffset
     @see #SlidingMenu_behindScrollScale
     @see #SlidingMenu_behindWidth
     @see #SlidingMenu_fadeDegree
     @see #SlidingMenu_fadeEnabled
     @see #SlidingMenu_mode
     @see #SlidingMenu_selectorDrawable
     @see #SlidingMenu_selectorEnabled
     @see #SlidingMenu_shadowDrawable
     @see #SlidingMenu_shadowWidth
     @see #SlidingMenu_touchModeAbove
     @see #SlidingMenu_touchModeBehind
     @see #SlidingMenu_viewAbove
     @see #SlidingMenu_viewBehind
   */
        public static final int[] SlidingMenu = {
            0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
            0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
            0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
            0x7f01001f, 0x7f010020, 0x7f010021
        };
        /**
          <p>This symbol is the offset where the {@link com.galnebex.R.attr#mode}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>left</code></td><td>0</td><td>The menu slides in from the left</td></tr>
<tr><td><code>right</code></td><td>1</td><td>The menu slides in from the right</td></tr>
<tr><td><code>left_right</code></td><td>2</td><td>The menu slides in from both left and right</td></tr>
</table>

          @attr name com.galnebex:mode
        */
        public static final int SlidingMenu_mode = 0;
        /**
          <p>This symbol is the offset where the {@link com.galnebex.R.attr#viewAbove}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be a resource reference; that is, it can have one of the following formats:
          <ul>
          <li><code>@[<i>package</i>:]<i>type</i>:<i>name</i></code></li>
          <li><code>@[<i>package</i>:]<i>type</i>/<i>name</i></code></li>
          <li><code>@<i>package</i>:<i>type</i>/<i>name</i></code></li>
          </ul></p>

          @attr name com.galnebex:viewAbove
        */
        public static final int SlidingMenu_viewAbove = 1;
        /**
          <p>This symbol is the offset where the {@link com.galnebex.R.attr#viewBehind}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be a resource reference; that is, it can have one of the following formats:
          <ul>
          <li><code>@[<i>package</i>:]<i>type</i>:<i>name</i></code></li>
          <li><code>@[<i>package</i>:]<i>type</i>/<i>name</i></code></li>
          <li><code>@<i>package</i>:<i>type</i>/<i>name</i></code></li>
          </ul></p>

          @attr name com.galnebex:viewBehind
        */
        public static final int SlidingMenu_viewBehind = 2;
        /**
          <p>This symbol is the offset where the {@link com.galnebex.R.attr#behindOffset}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be a dimension value, which is a floating point number appended with a unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).</p>

          @attr name com.galnebex:behindOffset
        */
        public static final int SlidingMenu_behindOffset = 3;
        /**
          <p>This symbol is the offset where the {@link com.galnebex.R.attr#behindWidth}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be a dimension value, which is a floating point number appended with a unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).</p>

          @attr name com.galnebex:behindWidth
        */
        public static final int SlidingMenu_behindWidth = 4;
        /**
          <p>This symbol is the offset where the {@link com.galnebex.R.attr#behindScrollScale}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".</p>

          @attr name com.galnebex:behindScrollScale
        */
        public static final int SlidingMenu_behindScrollScale = 5;
        /**
          <p>This symbol is the offset where the {@link com.galnebex.R.attr#touchModeAbove}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>margin</code></td><td>0</td><td>Sets the size to the default margin size</td></tr>
<tr><td><code>fullscreen</code></td><td>1</td><td>Sets the size to the full screen</td></tr>
<tr><td><code>none</code></td><td>2</td><td>Sets the size to 0, preventing touch events from being used
            with the above view</td></tr>
</table>

          @attr name com.galnebex:touchModeAbove
        */
        public static final int SlidingMenu_touchModeAbove = 6;
        /**
          <p>This symbol is the offset where the {@link com.galnebex.R.attr#touchModeBehind}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>margin</code></td><td>0</td><td>Sets the size to the default margin size</td></tr>
<tr><td><code>fullscreen</code></td><td>1</td><td>Sets the size to the full screen</td></tr>
<tr><td><code>none</code></td><td>2</td><td>Sets the size to 0, preventing touch events from being used
            with the slidingmenumain_menu that is behind whatever you're using</td></tr>
</table>

          @attr name com.galnebex:touchModeBehind
        */
        public static final int SlidingMenu_touchModeBehind = 7;
        /**
          <p>This symbol is the offset where the {@link com.galnebex.R.attr#shadowDrawable}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be a reference to another
resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>

          @attr name com.galnebex:shadowDrawable
        */
        public static final int SlidingMenu_shadowDrawable = 8;
        /**
          <p>This symbol is the offset where the {@link com.galnebex.R.attr#shadowWidth}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be a dimension value, which is a floating point number appended with a unit such as "<code>14.5sp</code>".
Available units are: px (pixels), dp (density-independent pixels), sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).</p>

          @attr name com.galnebex:shadowWidth
        */
        public static final int SlidingMenu_shadowWidth = 9;
        /**
          <p>This symbol is the offset where the {@link com.galnebex.R.attr#fadeEnabled}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".</p>

          @attr name com.galnebex:fadeEnabled
        */
        public static final int SlidingMenu_fadeEnabled = 10;
        /**
          <p>This symbol is the offset where the {@link com.galnebex.R.attr#fadeDegree}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".</p>

          @attr name com.galnebex:fadeDegree
        */
        public static final int SlidingMenu_fadeDegree = 11;
        /**
          <p>This symbol is the offset where the {@link com.galnebex.R.attr#selectorEnabled}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".</p>

          @attr name com.galnebex:selectorEnabled
        */
        public static final int SlidingMenu_selectorEnabled = 12;
        /**
          <p>This symbol is the offset where the {@link com.galnebex.R.attr#selectorDrawable}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be a reference to another
resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".</p>

          @attr name com.galnebex:selectorDrawable
        */
        public static final int SlidingMenu_selectorDrawable = 13;
    };
    public static final class anim {
        public static final int push_top_in=0x7f040003;
        public static final int push_bottom_out=0x7f040002;
        public static final int push_top_out=0x7f040004;
        public static final int push_bottom_in2=0x7f040001;
        public static final int translucent_zoom_exit=0x7f040011;
        public static final int push_bottom_in=0x7f040000;
        public static final int translucent_zoom_in=0x7f040012;
        public static final int translucent_zoom_out=0x7f040013;
    }
    public static final class id {
        public static final int pv_monthView=0x7f070173;
        public static final int datePickerViewCancel=0x7f070170;
        public static final int text=0x7f070015;
        public static final int pickerViewSubmit=0x7f0701b1;
        public static final int main=0x7f070014;
        public static final int selected_view=0x7f070003;
        public static final int win_pv_d_cacle=0x7f070178;
        public static final int btn_take_photo=0x7f07016d;
        public static final int drop_menu_listview=0x7f070175;
        public static final int fullscreen=0x7f07000f;
        public static final int pv_yearView=0x7f070172;
        public static final int btn_cancel=0x7f0700c7;
        public static final int pv_View_normal2=0x7f0701b4;
        public static final int datePickerViewSubmit=0x7f070171;
        public static final int drop_menu_name=0x7f070176;
        public static final int right=0x7f07000e;
        public static final int win_prompt_content=0x7f0701a5;
        public static final int btn_pick_photo=0x7f07016e;
        public static final int pickerview_btn_div=0x7f07016f;
        public static final int pv_View_normal1=0x7f0701b3;
        public static final int win_prompt_old_pwd=0x7f0701a8;
        public static final int win_pv_d_submit=0x7f070179;
        public static final int pop_layout=0x7f07009c;
        public static final int win_prompt_cancle=0x7f0701a6;
        public static final int win_prompt_new_pwd=0x7f0701a9;
        public static final int win_pv_heightView=0x7f07017a;
        public static final int win_prompt_submit=0x7f0701a7;
        public static final int win_prompt_new_confirm_pwd=0x7f0701aa;
        public static final int pv_View_normal=0x7f0701b2;
        public static final int left=0x7f07000d;
        public static final int pickerViewCancel=0x7f0701b0;
        public static final int pv_dateView=0x7f070174;
        public static final int none=0x7f070011;
        public static final int slidingmenumain=0x7f0701b5;
        public static final int margin=0x7f070010;
        public static final int win_prompt_title=0x7f0701a4;
    }
    public static final class string {
        public static final int btn_cancle=0x7f080011;
        public static final int prompt_title=0x7f080013;
        public static final int hit_modfidy=0x7f080019;
        public static final int hit_modfidy_all_null=0x7f08001a;
        public static final int menu_settings=0x7f08000f;
        public static final int hit_new_pwd_confirm=0x7f080018;
        public static final int hit_new_pwd=0x7f080017;
        public static final int title_activity_main=0x7f080010;
        public static final int app_name=0x7f080006;
        public static final int btn_take_photo=0x7f080014;
        public static final int hello_world=0x7f080007;
        public static final int btn_select_photo=0x7f080015;
        public static final int btn_submit=0x7f080012;
        public static final int hit_modfidy_not_eq=0x7f08001b;
        public static final int hit_old_pwd=0x7f080016;
    }
    public static final class style {
        public static final int AnimBottom2=0x7f090007;
        public static final int PopupAnimation=0x7f090008;
        public static final int AppTheme=0x7f090001;
        public static final int dialog=0x7f09000a;
        public static final int promptDialog=0x7f090009;
        public static final int AnimBottom=0x7f090006;
    }
}
