/*
 * Builds dates as "yyyy-MM-dd" strings from the device clock and default time zone, and turns such
 * strings into French display text. Each method creates its own SimpleDateFormat and Calendar, so
 * no formatter is kept between calls. getCurrentMonth and getDateFormatWithDay get today,
 * yesterday and tomorrow through the shared Ixreto.date instance rather than this one. Every
 * comparison is plain string equality, so inputs must be zero-padded exactly like getCurrentDate's
 * output.
 */
package com.ixreto.Fonctions;

import com.ixreto.Ixreto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Date {


    // Obtenir la date actuelle
    public String getCurrentDate(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The calendar date follows the device's default time zone, so near midnight two devices
        // in different zones can return different days.
        return simpleDateFormat.format(new java.util.Date());
    }

    // Obtenir l'heure actuelle
    public String getCurrentTime(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        // HH is the 24-hour clock, so mid-afternoon reads 14:05 rather than 2:05, and no date part
        // is included.
        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }

    // Obtenir la date d'hier
    public String getYerterday(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // Calendar.add carries across months and years, so on the first of March this gives the
        // last day of February, and on the first of January the last day of the previous year.
        cal.add(Calendar.DATE,-1);
        return simpleDateFormat.format(cal.getTime());
    }

    // Obtenir la date de demain
    public String getTomorrow(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE,+1);
        return simpleDateFormat.format(cal.getTime());
    }

    // Obtenir la date du premier jour de la semaine
    public String getCurrentWeek(){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Today is formatted, split into year, month and day, and set back on a fresh Calendar, so
        // the Calendar still holds today's date and the current time of day.
        String date = simpleDateFormat.format(new java.util.Date());
        String dateArray[] = date.split("-");
        int dayy = Integer.parseInt(dateArray[2]);
        int month = Integer.parseInt(dateArray[1]);
        int yearr = Integer.parseInt(dateArray[0]);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, dayy);
        // Calendar months count from 0, hence month-1: a formatted 05 becomes 4.
        c.set(Calendar.MONTH, month-1);
        c.set(Calendar.YEAR, yearr);
        // DAY_OF_WEEK counts from Sunday as 1, so on a Wednesday (4) this adds -2 and on a Sunday
        // (1) -6, back to the Monday before.
        c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK)+5)%7));
        return simpleDateFormat.format(c.getTime());
    }

    // Obtenir la date du premier jour du mois
    public String getCurrentMonth(){
        // Takes the year and month from today's string and pins the day to 01, giving yyyy-MM-01.
        String datearray[] = Ixreto.date.getCurrentDate().split("-");
        String year = datearray[0];
        String month = datearray[1];
        return year+"-"+month+"-"+"01";
    }

    // Formater la date du mois
    public String getMonthDate(String date){
        // Only the first two fields are read, so the day may be absent. Both are parsed as
        // numbers, so year 2023 with month 7 or 07 gives 2023-07, and months 10 to 12 need no
        // padding.
        String datearray[] = date.split("-");
        int month = Integer.parseInt(datearray[1]);
        int year = Integer.parseInt(datearray[0]);
        if (month<=9){
            return year+"-"+"0"+month;
        }else {
            return year+"-"+month;
        }

    }

    // Formater la date
    public String getDateFormat(String date){
        // The input needs three dash-separated fields and a numeric month, or the array indexing
        // or parseInt throws. Day and year are copied as written, so 05 stays 05.
        String datearray[] = date.split("-");
        String year = datearray[0];
        String month = datearray[1];
        String day = datearray[2];
        String monthh = "";
        int month2 = Integer.parseInt(month);
        if (month2==1){
            monthh = "Janvier";
        }else if (month2==2){
            monthh = "Février";
        }else if (month2==3){
            monthh = "Mars";
        }else if (month2==4){
            monthh = "Avril";
        }else if (month2==5){
            monthh = "Mai";
        }else if (month2==6){
            monthh = "Juin";
        }else if (month2==7){
            monthh = "Juillet";
        }else if (month2==8){
            monthh = "Août";
        }else if (month2==9){
            monthh = "Septembre";
        }else if (month2==10){
            monthh = "Octobre";
        }else if (month2==11){
            monthh = "Novembre";
        }else if (month2==12){
            monthh = "Decembre";
        }
        // A month outside 1 to 12 leaves the name empty, so the result has two spaces between the
        // day and the year.
        return day + " " + monthh + " "+year;
    }

    // Formater la date avec le jour de la semaine
    public String getDateFormatWithDay(String date){
        String day_name = "";
        String dayname = "" ;
        try{
            // The weekday name uses the device's default locale, so it is French only on a French
            // device. The first letter is then uppercased, turning vendredi into Vendredi.
            java.util.Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            day_name = new SimpleDateFormat("EEEE").format(date1);
            dayname = day_name.substring(0, 1).toUpperCase() + day_name.substring(1);
        }catch (ParseException e){
            // On a parse failure day_name stays empty, which selects the shorter output branch
            // below.
            e.printStackTrace();
        }
        String datearray[] = date.split("-");
        String year = datearray[0];
        String month = datearray[1];
        String day = datearray[2];
        String monthh;
        int month2 = Integer.parseInt(month);
        if (month2==1){
            monthh = "Janvier";
        }else if (month2==2){
            monthh = "Février";
        }else if (month2==3){
            monthh = "Mars";
        }else if (month2==4){
            monthh = "Avril";
        }else if (month2==5){
            monthh = "Mai";
        }else if (month2==6){
            monthh = "Juin";
        }else if (month2==7){
            monthh = "Juillet";
        }else if (month2==8){
            monthh = "Août";
        }else if (month2==9){
            monthh = "Septembre";
        }else if (month2==10){
            monthh = "Octobre";
        }else if (month2==11){
            monthh = "Novembre";
        }else if (month2==12){
            monthh = "Decembre";
        }else {
            monthh = "";
        }
        // Without a weekday name the result is Aujourd'hui, Hier, or day month year; tomorrow is
        // not tested in this branch.
        if (day_name.equals("")){
            if (date.equals(Ixreto.date.getCurrentDate())){
                return "Aujourd'hui";
            }else if (date.equals(Ixreto.date.getYerterday())){
                return "Hier";
            }
            return day + " " + monthh + " "+year;
        }else if (date.equals(Ixreto.date.getCurrentDate())){
            return "Aujourd'hui";
        }else if (date.equals(Ixreto.date.getYerterday())){
            return "Hier";
        }else if (date.equals(Ixreto.date.getTomorrow())){
            return "Demain";
        }
        // For a 7th of June that falls on a Friday, on a French device, this gives Vendredi 07
        // Juin followed by the year.
        return dayname + " " + day + " " + monthh + " "+year;

    }

    // Obtenir un timestamp customisé
    public String getCustomTimestamp(){
        // Milliseconds since the Unix epoch as a decimal string, so two calls within the same
        // millisecond return the same value.
        return String.valueOf(Calendar.getInstance().getTimeInMillis());
    }

}
