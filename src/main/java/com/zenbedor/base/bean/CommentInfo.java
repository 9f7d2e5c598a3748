package com.zenbedor.base.bean;

/**
 * A comment, with the comment it answers; as a message it reminds the user of a comment.
 */
public class CommentInfo extends MessageInfo {

    private static final long serialVersionUID = 1L;

    public String rid;
    public String cid;
    public String uid;
    public String username;
    public String userface;
    public String content;
    /**
     * The text and author of the answered comment travel with this one.
     */
    public String replycontent;
    public String replyusername;
    public int favnum;
    public String commenttime;
}
