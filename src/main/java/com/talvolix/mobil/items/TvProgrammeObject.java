package com.talvolix.mobil.items;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps JSON keys through SerializedName, so renaming fields keeps working, but changing the
 * annotation strings breaks parsing.
 */
public class TvProgrammeObject 
{
		/**
		 * Boxed Long, so a missing programId stays null rather than 0.
		 */
		@SerializedName("programId")
	    private Long programId;
		@SerializedName("epgProgramId")
	    private String epgProgramId;
		@SerializedName("programName")
	    private String programName;
		/**
		 * Start and end times stay as raw strings; no parsing or time zone handling happens here.
		 */
		@SerializedName("utcStartDateTime")
	    private String utcStartDateTime;
		@SerializedName("utcEndDateTime")
	    private String utcEndDateTime;
		/**
		 * Primitive int, so a missing duration reads as 0, indistinguishable from a real zero
		 * length.
		 */
		@SerializedName("duration")
	    private int duration;
		
		/**
		 * Not annotated, so it is filled only by code, and until set it is null, which unboxing
		 * into a boolean would turn into a NullPointerException.
		 */
		private Boolean isCurrentProgramme;
		
	    /**
		 * @return the programId
		 */
		public Long getProgramId() {
			return programId;
		}
		/**
		 * @param programId the programId to set
		 */
		public void setProgramId(Long programId) {
			this.programId = programId;
		}
		/**
		 * @return the epgProgramId
		 */
		public String getEpgProgramId() {
			return epgProgramId;
		}
		/**
		 * @param epgProgramId the epgProgramId to set
		 */
		public void setEpgProgramId(String epgProgramId) {
			this.epgProgramId = epgProgramId;
		}
		/**
		 * @return the programName
		 */
		public String getProgramName() {
			return programName;
		}
		/**
		 * @param programName the programName to set
		 */
		public void setProgramName(String programName) {
			this.programName = programName;
		}
		/**
		 * @return the utcStartDateTime
		 */
		public String getUtcStartDateTime() {
			return utcStartDateTime;
		}
		/**
		 * @param utcStartDateTime the utcStartDateTime to set
		 */
		public void setUtcStartDateTime(String utcStartDateTime) {
			this.utcStartDateTime = utcStartDateTime;
		}
		/**
		 * @return the utcEndDateTime
		 */
		public String getUtcEndDateTime() {
			return utcEndDateTime;
		}
		/**
		 * @param utcEndDateTime the utcEndDateTime to set
		 */
		public void setUtcEndDateTime(String utcEndDateTime) {
			this.utcEndDateTime = utcEndDateTime;
		}
		/**
		 * @return the duration
		 */
		public int getDuration() {
			return duration;
		}
		/**
		 * @param duration the duration to set
		 */
		public void setDuration(int duration) {
			this.duration = duration;
		}
		
		public Boolean IsCurrentProgramme() {
			return isCurrentProgramme;
		}
		public void setIsCurrentProgramme(Boolean isCurrentProgramme) {
			this.isCurrentProgramme = isCurrentProgramme;
		}
}
