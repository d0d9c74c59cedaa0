package hk.ralteto.schoolinkdev.models.course;

import java.io.Serializable;

/** A mentor group of the active semester. */
public class MentorGroup implements Serializable {
}
