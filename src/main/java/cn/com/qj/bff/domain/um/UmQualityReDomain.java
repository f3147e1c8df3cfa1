/*
 * Qualification read from um.quality.getQualityByCode; its two string fields are filled from
 * matching reply keys, and other keys are dropped.
 */
package cn.com.qj.bff.domain.um;

/**
 * 资质
 */
public class UmQualityReDomain {
    private String qualityCode;
    private String qualityRole;

    public String getQualityCode() {
        return qualityCode;
    }

    public void setQualityCode(String qualityCode) {
        this.qualityCode = qualityCode;
    }

    public String getQualityRole() {
        return qualityRole;
    }

    public void setQualityRole(String qualityRole) {
        this.qualityRole = qualityRole;
    }
}
