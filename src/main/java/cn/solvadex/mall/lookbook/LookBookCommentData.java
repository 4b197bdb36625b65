/*
 * Carries one look-book comment: its sequence number, customer number, text, insert date and
 * author id, plus the start, limit and maxRows values, all held as Strings. It is Serializable
 * with a fixed serialVersionUID, so it can be written with Java serialization, for example into a
 * Bundle. LookBookCommentAdapter reads insId to mask the author and to decide whether the delete
 * button shows, and reads insDt and commCont as row text.
 */
package cn.solvadex.mall.lookbook;

import java.io.Serializable;

public class LookBookCommentData implements Serializable {
    /**
     * Because this value is fixed, serialized forms stay readable after fields are added. Changing
     * it makes earlier serialized instances fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String start;
    private String limit;

    private String commSeq;
    private String custNo;
    private String commCont;
    private String insDt;
    private String insId;
    private String maxRows;

    public LookBookCommentData(String start, String limit, String commSeq, String custNo, String commCont, String insDt, String insId, String maxRows) {
        super();
        this.start = start;
        this.limit = limit;

        this.commSeq = commSeq;
        this.custNo = custNo;
        this.commCont =  commCont;
        this.insDt =  insDt;
        this.insId =  insId;
        this.maxRows =  maxRows;

    }

    /**
     * Every field stays null after this constructor, so callers must set insId before the comment
     * adapter masks it or compares it.
     */
    public LookBookCommentData() {
        super();
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getCommSeq() {
        return commSeq;
    }

    public void setCommSeq(String commSeq) {
        this.commSeq = commSeq;
    }

    public String getCustNo() {
        return custNo;
    }

    public void setCustNo(String custNo) {
        this.custNo = custNo;
    }

    public String getCommCont() {
        return commCont;
    }

    public void setCommCont(String commCont) {
        this.commCont = commCont;
    }

    public String getInsDt() {
        return insDt;
    }

    public void setInsDt(String insDt) {
        this.insDt = insDt;
    }

    /**
     * LookBookCommentAdapter masks this id and also compares it unmasked with the logged-in user
     * id.
     */
    public String getInsId() {
        return insId;
    }

    public void setInsId(String insId) {
        this.insId = insId;
    }

    public String getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(String maxRows) {
        this.maxRows = maxRows;
    }

}
