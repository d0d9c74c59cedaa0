package hk.ralteto.schoolinkdev.models.course;

import hk.ralteto.schoolinkdev.models.AppUser;

import java.io.Serializable;
import java.util.ArrayList;

/** A mentor group of the active semester. */
public class MentorGroup implements Serializable {

    public int mentorGroupID;

    public String groupName;

    /**
     * Starts empty, so students can be added without a null check.
     */
    public ArrayList<AppUser> students = new ArrayList<>();
}
