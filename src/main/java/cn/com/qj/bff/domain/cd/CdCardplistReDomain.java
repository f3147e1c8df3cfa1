/*
 * Card item read back from cd.cardplist.queryCardplistPage as the element type of its
 * SupQueryResult.
 */
package cn.com.qj.bff.domain.cd;

/**
 * 卡券
 */
public class CdCardplistReDomain {
    private String cardpNumber;
    /**
     * Boxed, so a reply without dataState leaves it null rather than zero.
     */
    private Integer dataState;

    public String getCardpNumber() {
        return cardpNumber;
    }

    public void setCardpNumber(String cardpNumber) {
        this.cardpNumber = cardpNumber;
    }

    public Integer getDataState() {
        return dataState;
    }

    public void setDataState(Integer dataState) {
        this.dataState = dataState;
    }
}
