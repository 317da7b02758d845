package com.quamevio.pupilmeasure.data;

import com.orm.SugarRecord;

/**
 * One saved measurement: whose it is, the day it was taken (yyyy-MM-dd) and the PD in mm.
 */
public class Person extends SugarRecord {
    String name;
    String date;
    float pd;

    public Person() {
    }

    public Person(String name, String date, float pd) {
        this.name = name;
        this.date = date;
        this.pd = pd;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public float getPd() {
        return pd;
    }
}
