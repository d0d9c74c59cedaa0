package hk.ralteto.schoolinkdev.models.account;

import java.io.Serializable;

/** A school class, from /api/getClasses. */
public class Classes implements Serializable {

    /**
     * Each class is told apart by classID; className is the text shown.
     */
    public int classID;

    public String className;
}
