package hk.ralteto.schoolinkdev.models.message;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/** A kind of message (notices, homework, ...) and how its messages are shown and replied to. */
@Table(name = "MessageTypes")
public class MessageTypes extends Model {

    /**
     * Unique, so findMessageType matches at most one row.
     */
    @Column( name = "messageTypeID", unique = true ) public int messageTypeID;
    @Column( name = "name" ) public String name;
    @Column( name = "showSenderName" ) public boolean showSenderName;
    @Column( name = "enablePasswordValidation" ) public boolean enablePasswordValidation;
    /**
     * This is a setting for the whole type. Each message still says by its own flags whether it
     * takes a reply.
     */
    @Column( name = "replyField" ) public boolean replyField;
    @Column( name = "simpleReplyName" ) public String simpleReplyName;

    public MessageTypes() {
        super();
    }

    public static MessageTypes findMessageType(int messageTypeID) {
        // Null when no type with this ID is stored.
        return new Select().from(MessageTypes.class).where("messageTypeID = ?", messageTypeID).executeSingle();
    }

    public String getName() {
        return name;
    }

    /** The label of the simple reply button, e.g. "Acknowledge". */
    public String getSimpleReplyName() {
        return simpleReplyName;
    }
}
