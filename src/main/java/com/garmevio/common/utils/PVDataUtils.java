/*
 * Supplies the option lists for the app's picker controls plus two body-based calculations. It
 * builds sex labels from string resources, numeric ranges for height, weight, hours and minutes,
 * and the hobby array, and it maps between sex labels and codes. Every method is static and keeps
 * no state, and each range list is a new ArrayList on each call.
 */
package com.garmevio.common.utils;

import com.garmevio.AiduApplication;
import com.garmevio.activity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PVDataUtils.java :时间选择控件的数据来源
 *
 * <br>Package: com.garmevio.common.utils
 *
 */
public class PVDataUtils {

    /**
     * Index 0 holds the male label and index 1 the female label, while getSex(int) uses code 1 for
     * male, so a list index is not a sex code.
     */
    public static List<String> getSexData(){
        List<String> data = new ArrayList<String>();
        data.add(CommUtils.getString(
                AiduApplication.getApplication(), R.string.aidu_data_male));
        data.add(CommUtils.getString(
                AiduApplication.getApplication(), R.string.aidu_data_female));
        return data;
    }

    public static List<String> getHeightData(){
        List<String> height = new ArrayList<String>();
        // The upper bound is exclusive, so this gives 130 entries, "100" through "229".
        for (int i= 100 ; i< 230 ; i ++){
            height.add(i+"");
        }
        return height;
    }

    public static List<String> getWeightData1(){
        List<String> weight = new ArrayList<String>();
        // This gives 80 entries, "20" to "99", and getWeightData2 gives the digits "0" to "9" with
        // no zero padding.
        for (int i= 20 ; i< 100 ; i ++){
            weight.add(i+"");
        }
        return weight;
    }
    public static List<String> getWeightData2(){
        List<String> weight = new ArrayList<String>();
        for (int i= 0 ; i< 10 ; i ++){
            weight.add(i+"");
        }
        return weight;
    }


    public static List<String> getHoobyData(){
        String hobbies[] = AiduApplication.getApplication().getResources().
                getStringArray(R.array.aidu_hoobys);
        // Arrays.asList returns a fixed-size view of the resource array, so add or remove on the
        // result throws UnsupportedOperationException.
        return Arrays.asList(hobbies);
    }

    public static String getSex(int sex){
        // Only code 1 gives the male label; 0 and any other value give the female label.
        return sex == 1 ? CommUtils.getString(
                AiduApplication.getApplication(), R.string.aidu_data_male)
                :CommUtils.getString(
                AiduApplication.getApplication(), R.string.aidu_data_female);
    }
    public static int getSex(String sex){
        String male = CommUtils.getString(
                AiduApplication.getApplication(), R.string.aidu_data_male);
        // This inverts getSex(int): exactly the male label gives 1 and anything else gives 0, and
        // sex must not be null because equals is called on it.
        return sex.equals(male) ? 1:0;
    }


    public static List<String> getHour(){
        List<String> hour = new ArrayList<String>();
        for(int j=0;j<=23;j++){
            // Pads to two digits, e.g. 7 becomes "07", so the list runs "00" to "23".
            hour.add(j<10?("0"+j):(""+j));
        }
        return hour;
    }

    public static List<String> getMinute(){
        List<String> minutes = new ArrayList<String>();
        // Steps by 5, giving 12 entries, "00" through "55"; getMinute2 below gives all 60.
        for(int j=0;j<=59;j+=5){
            minutes.add(j<10?("0"+j):(""+j));
        }
        return minutes;
    }

    public static List<String> getMinute2(){
        List<String> minutes = new ArrayList<String>();
        for(int j=0;j<=59;j++){
            minutes.add(j<10?("0"+j):(""+j));
        }
        return minutes;
    }

    /**
     * 体重转化为每一步卡路里
     */
    public static double stepsCal(float weight){
        double stepCal = 0.005895;
        // Linear in weight: for 60 the result is 0.005895 + 45 * 0.000693 = 0.03708.
        stepCal = stepCal + (weight - 15)*0.000693;
        return stepCal;
    }

    public static double stepsDistances(int  height,int sex){
        double stride = 0;
        // Height 170 gives 70.21 for sex 0 and 70.55 for sex 1, and any other code returns 0.
        if(sex == 0){
            stride = 0.413 * height;
        }else if ( sex == 1){
            stride = height * 0.415;
        }
       return  stride;
    }
}
