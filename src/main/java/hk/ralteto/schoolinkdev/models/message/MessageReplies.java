package hk.ralteto.schoolinkdev.models.message;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** A user's stored answer to one question, from /rest/messageReplies; filePath for an uploaded image. */
@Table(name = "MessageReplies")
public class MessageReplies extends Model {

    @Column( name = "statusID" ) public int statusID;
    /**
     * questionID names the MessageQuestions row answered. replyValue holds the answer as text,
     * whatever the question type.
     */
    @Column( name = "questionID" ) public int questionID;
    @Column( name = "replyValue" ) public String replyValue;
    @Column( name = "filePath" ) public String filePath;

    public MessageReplies() {
        super();
    }
}
