/*
 * Mutable wrapper pairing a boolean state with a list of MessageBean records, one per model. Each
 * record carries an int SeriesId with the same name and type as ChexiBean.MessageBean.SeriesId,
 * though nothing here joins the two. Every value is stored as given: no setter checks ranges or
 * relations between fields, and the getters return the stored references.
 */
package com.lannotix.crm.bean;

import java.util.List;

public class ChexingBean {

    private boolean state;
    private List<MessageBean> message;

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public List<MessageBean> getMessage() {
        return message;
    }

    public void setMessage(List<MessageBean> message) {
        this.message = message;
    }

    public static class MessageBean {

        private int ModelId;
        private String ModelName;
        /**
         * Held as a double, so sums or equality tests on prices can show binary rounding; no unit
         * is stated in this class.
         */
        private double ModelPrice;
        private int ModelYear;
        /**
         * MinRegYear and MaxRegYear are set separately and never compared, so a minimum above the
         * maximum is stored as given.
         */
        private int MinRegYear;
        private int MaxRegYear;
        /**
         * Liter, GearType and DischargeStandard are free text rather than numbers or enums, so
         * callers must compare them as strings.
         */
        private String Liter;
        private String GearType;
        private String DischargeStandard;
        private int SeatNumber;
        private String UpdateTime;
        private int DisplayOrder;
        private int SeriesId;

        public int getModelId() {
            return ModelId;
        }

        public void setModelId(int ModelId) {
            this.ModelId = ModelId;
        }

        public int getSeriesId() {
            return SeriesId;
        }

        /**
         * The assignment works without "this." only because the parameter is lower-case seriesId;
         * renaming the parameter to SeriesId would make the line assign the parameter to itself
         * and leave the field unchanged.
         */
        public void setSeriesId(int seriesId) {
            SeriesId = seriesId;
        }

        public String getModelName() {
            return ModelName;
        }

        public void setModelName(String ModelName) {
            this.ModelName = ModelName;
        }

        public double getModelPrice() {
            return ModelPrice;
        }

        public void setModelPrice(double ModelPrice) {
            this.ModelPrice = ModelPrice;
        }

        public int getModelYear() {
            return ModelYear;
        }

        public void setModelYear(int ModelYear) {
            this.ModelYear = ModelYear;
        }

        public int getMinRegYear() {
            return MinRegYear;
        }

        public void setMinRegYear(int MinRegYear) {
            this.MinRegYear = MinRegYear;
        }

        public int getMaxRegYear() {
            return MaxRegYear;
        }

        public void setMaxRegYear(int MaxRegYear) {
            this.MaxRegYear = MaxRegYear;
        }

        public String getLiter() {
            return Liter;
        }

        public void setLiter(String Liter) {
            this.Liter = Liter;
        }

        public String getGearType() {
            return GearType;
        }

        public void setGearType(String GearType) {
            this.GearType = GearType;
        }

        public String getDischargeStandard() {
            return DischargeStandard;
        }

        public void setDischargeStandard(String DischargeStandard) {
            this.DischargeStandard = DischargeStandard;
        }

        public int getSeatNumber() {
            return SeatNumber;
        }

        public void setSeatNumber(int SeatNumber) {
            this.SeatNumber = SeatNumber;
        }

        public String getUpdateTime() {
            return UpdateTime;
        }

        public void setUpdateTime(String UpdateTime) {
            this.UpdateTime = UpdateTime;
        }

        public int getDisplayOrder() {
            return DisplayOrder;
        }

        public void setDisplayOrder(int DisplayOrder) {
            this.DisplayOrder = DisplayOrder;
        }
    }
}
