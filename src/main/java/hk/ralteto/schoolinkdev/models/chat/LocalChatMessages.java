/*
 * Keeps a message that this user is sending in an ActiveAndroid table, holding the sender, the
 * group, the text, an optional attachment path and name, and a status string. createMessage fills
 * in a new row and saves it straight away, so the returned object already has its Id.
 */
package hk.ralteto.schoolinkdev.models.chat;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A chat message this user is sending, shown until the server's copy arrives; the server echoes
 * its Id as "localID".
 */
@Table(name = "LocalChatMessages")
public class LocalChatMessages extends Model {

    @Column( name = "userID" ) public int userID;
    @Column( name = "userName" ) public String userName;
    @Column( name = "groupID" ) public int groupID;
    @Column( name = "content" ) public String content;
    @Column( name = "attachmentPath" ) public String attachmentPath;
    @Column( name = "attachmentName" ) public String attachmentName;
    @Column( name = "status" ) public String status;

    public LocalChatMessages() {
        super();
    }

    /**
     * No field is checked, so a null content, attachmentPath or attachmentName is stored as given.
     */
    public static LocalChatMessages createMessage(int userID, String userName, int groupID, String content,
                                                  String attachmentPath, String attachmentName, String status) {
        LocalChatMessages message = new LocalChatMessages();
        message.userID = userID;
        message.userName = userName;
        message.groupID = groupID;
        message.content = content;
        message.attachmentPath = attachmentPath;
        message.attachmentName = attachmentName;
        message.status = status;
        // save() inserts the row and gives it an Id; the caller needs that Id to match the
        // server's copy, so the message must be saved before it is returned.
        message.save();
        return message;
    }
}
