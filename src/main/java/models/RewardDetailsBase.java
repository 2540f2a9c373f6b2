/*
 * A plain data holder for the shared reward fields, filled by Gson and editable through setters on
 * every field except redemptionDetails. Java serialization of a reward also writes its Value
 * object, which must itself be serializable or writing fails with NotSerializableException.
 */
package models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The fields every reward has: status and type ("LOCKED", "UNLOCKED", "RAFFLE", "PENDING",
 * "RECEIVED"), its cost or amount (value) and the texts shown when claiming and redeeming it.
 */
public class RewardDetailsBase implements Serializable {
    private String id;
    private String name;
    private String description;
    private String logo;
    /**
     * status and type are free strings; nothing here checks them against the listed values, so an
     * unexpected one from the server is kept as is.
     */
    private String status;
    private String type;
    private Value value;
    @SerializedName("confirm_text")
    private String confirmText;
    /**
     * No setter exists for this field, so only deserialization fills it.
     */
    @SerializedName("redemption_details")
    private String redemptionDetails;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Value getValue() {
        return value;
    }

    public void setValue(Value value) {
        this.value = value;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public String getRedemptionDetails() {
        return redemptionDetails;
    }
}
