/*
 * Holds the string addresses that a client of one remote web service reads, as public static final
 * constants loosely grouped by subject: profile, messages, approvals, concerns, achievements,
 * attendance, holidays, schemes and team members. Two forms are mixed through the class. Some
 * values are complete https URLs that end in an operation name after the .asmx service path, and
 * others hold only a bare operation name with no scheme or host, which is not an absolute URL on
 * its own. The class has no methods and no mutable state, so it sets no order of use. Because
 * every value is a compile-time constant, Java copies it into each class that reads it, so an
 * edited value reaches only callers that are recompiled.
 */
package welberia.joshhighsir.constants;

/**
 * No constructor is declared, so Java supplies a public no-argument one. An instance would carry
 * nothing, because every member is static, and callers read fields as Apis.Name.
 */
public class Apis {

    /**
     * Each full URL in the class repeats the same scheme, host and .asmx path and differs only in
     * its last segment. Moving the service to another host means editing every such line, and that
     * edit leaves the bare-name entries unchanged.
     */
    public static final String Update_Profile = "https://attendance.example/JoshAttendanceWebService.asmx/Update_Profile";
    public static final String Display_Profile = "https://attendance.example/JoshAttendanceWebService.asmx/Display_Profile";
    /**
     * Here and throughout, the last segment of each value spells out its field's name, but Java
     * does not link the two. Renaming a field with a refactoring tool leaves its string unchanged,
     * while editing the string changes which operation every reader of that field reaches.
     */
    public static final String Send_OTPSpeedTest = "https://attendance.example/JoshAttendanceWebService.asmx/Send_OTPSpeedTest";
    public static final String Send_OTP = "https://attendance.example/JoshAttendanceWebService.asmx/Send_OTP";
    /**
     * ConcernTypes is a full URL, whereas several concern operations further down, such as
     * InsertConcernsTL1Wise and GetConcernsByTL1, hold only bare names. The form of an entry
     * therefore cannot be inferred from its subject.
     */
    public static final String ConcernTypes = "https://attendance.example/JoshAttendanceWebService.asmx/ConcernTypes";
    public static final String GetFosLeaveDetailsByDistributor = "https://attendance.example/JoshAttendanceWebService.asmx/GetFosLeaveDetailsByDistributor";
    public static final String GetPassDetails = "https://attendance.example/JoshAttendanceWebService.asmx/GetPassDetails";
    public static final String GetNearest = "https://attendance.example/JoshAttendanceWebService.asmx/GetNearest";
    public static final String GetHierarchy = "https://attendance.example/JoshAttendanceWebService.asmx/GetHierarchy";
    public static final String GetVisibility = "https://attendance.example/JoshAttendanceWebService.asmx/GetVisibility";
    public static final String InsertVisibility = "https://attendance.example/JoshAttendanceWebService.asmx/InsertVisibility";
    public static final String InsertSpeedTest = "https://attendance.example/JoshAttendanceWebService.asmx/InsertSpeedTest";
    public static final String GetSpeedTest = "https://attendance.example/JoshAttendanceWebService.asmx/GetSpeedTest";
    public static final String GetVaartalaap = "https://attendance.example/JoshAttendanceWebService.asmx/GetVaartalaap";
    public static final String InsertVaartalaap = "https://attendance.example/JoshAttendanceWebService.asmx/InsertVaartalaap";
    /**
     * ReadMessage and the GetMessage… fields in this run are all full URLs, including
     * GetMessageTL1Wise and GetMessageBoardTL1Wise. By contrast, GetMessageForMyTeamTL2Wise near
     * the end of the class is a bare name.
     */
    public static final String ReadMessage = "https://attendance.example/JoshAttendanceWebService.asmx/ReadMessage";
    public static final String GetMessageTL1Wise = "https://attendance.example/JoshAttendanceWebService.asmx/GetMessageTL1Wise";
    public static final String GetMessageBoard = "https://attendance.example/JoshAttendanceWebService.asmx/GetMessageBoard";
    public static final String GetMessageBoardTL1Wise = "https://attendance.example/JoshAttendanceWebService.asmx/GetMessageBoardTL1Wise";
    public static final String GetMessageBoardFosWise = "https://attendance.example/JoshAttendanceWebService.asmx/GetMessageBoardFosWise";
    /**
     * The three InsertMessageBy… fields for Distributor, RM and TM are full URLs.
     * InsertMessageByTL3 and InsertMessageByTL4 near the end are bare names, and the plain
     * InsertMessage there is again a full URL, so a caller that switches between them must handle
     * both forms.
     */
    public static final String InsertMessageByDistributor = "https://attendance.example/JoshAttendanceWebService.asmx/InsertMessageByDistributor";
    public static final String InsertMessageByRM = "https://attendance.example/JoshAttendanceWebService.asmx/InsertMessageByRM";
    public static final String InsertMessageByTM = "https://attendance.example/JoshAttendanceWebService.asmx/InsertMessageByTM";
    /**
     * Approval operations come in matched full-URL pairs for TM and for Distributor, each pair
     * being a GetAttendanceForApprovalBy… field and an ApproveAndDeclineCheckOutBy… field. The
     * four strings are independent, so renaming one operation on the server means editing only its
     * own line.
     */
    public static final String GetAttendanceForApprovalByTM = "https://attendance.example/JoshAttendanceWebService.asmx/GetAttendanceForApprovalByTM";
    public static final String ApproveAndDeclineCheckOutByTM = "https://attendance.example/JoshAttendanceWebService.asmx/ApproveAndDeclineCheckOutByTM";
    public static final String GetAttendanceForApprovalByDistributor = "https://attendance.example/JoshAttendanceWebService.asmx/GetAttendanceForApprovalByDistributor";
    public static final String ApproveAndDeclineCheckOutByDistributor = "https://attendance.example/JoshAttendanceWebService.asmx/ApproveAndDeclineCheckOutByDistributor";
    /**
     * GetFosLeaveDetailsByTM and VerifyLeaveByTM have Distributor counterparts:
     * GetFosLeaveDetailsByDistributor above and VerifyLeaveByDistributor further down.
     * GetFosLeaveDetails, with no suffix, closes this block as a third, separate value.
     */
    public static final String GetFosLeaveDetailsByTM = "https://attendance.example/JoshAttendanceWebService.asmx/GetFosLeaveDetailsByTM";
    public static final String VerifyLeaveByTM = "https://attendance.example/JoshAttendanceWebService.asmx/VerifyLeaveByTM";
    public static final String GetImageForApprovalByTM = "https://attendance.example/JoshAttendanceWebService.asmx/GetImageForApprovalByTM";
    /**
     * ApproveDistributorAndDSTByRM and ApproveDistributorAndDSTByTM, a few lines below, differ
     * only in their last two letters. Picking the wrong field still yields a well-formed URL, so
     * the mistake would not show until the call is made.
     */
    public static final String ApproveDistributorAndDSTByRM = "https://attendance.example/JoshAttendanceWebService.asmx/ApproveDistributorAndDSTByRM";
    public static final String VerifyImageByTM = "https://attendance.example/JoshAttendanceWebService.asmx/VerifyImageByTM";
    /**
     * The DST and Distributor insert and update operations in this block are full URLs. InsertDST,
     * InsertDSTByASM and the DeleteTeamMemberDST… fields further down are bare names, so
     * similar-looking families differ in form.
     */
    public static final String InsertDSTByTM = "https://attendance.example/JoshAttendanceWebService.asmx/InsertDSTByTM";
    public static final String InsertDistributorByTM = "https://attendance.example/JoshAttendanceWebService.asmx/InsertDistributorByTM";
    public static final String UpdateDSTByTM = "https://attendance.example/JoshAttendanceWebService.asmx/UpdateDSTByTM";
    public static final String UpdateDSTNameByTM = "https://attendance.example/JoshAttendanceWebService.asmx/UpdateDSTNameByTM";
    public static final String UpdateDSTImage = "https://attendance.example/JoshAttendanceWebService.asmx/UpdateDSTImage";
    public static final String ApproveDistributorAndDSTByTM = "https://attendance.example/JoshAttendanceWebService.asmx/ApproveDistributorAndDSTByTM";
    public static final String GetFosLeaveDetails = "https://attendance.example/JoshAttendanceWebService.asmx/GetFosLeaveDetails";
    /**
     * This is the first bare-name entry. Its value has no scheme, host or .asmx path, so it is a
     * relative reference rather than an absolute URL and cannot be requested unchanged the way the
     * entries above can.
     */
    public static final String InsertConcernsTL1Wise = "InsertConcernsTL1Wise";
    public static final String GetConcernsByTL1 = "GetConcernsByTL1";
    /**
     * ReplyPostConcernTL1Wise sits among bare TL1 concern names but is itself a full URL. Changing
     * an entry from one form to the other changes what its readers receive, so the code that uses
     * it must change with it.
     */
    public static final String ReplyPostConcernTL1Wise = "https://attendance.example/JoshAttendanceWebService.asmx/ReplyPostConcernTL1Wise";
    public static final String GetConcernsTL1ByDetails = "GetConcernsTL1ByDetails";
    /**
     * Every field in the class whose name contains MonthWiseAchievement holds a bare name, from
     * GetTL1WiseMonthWiseAchievement here to the TL4TL3TL2TL1 variant further down.
     */
    public static final String GetTL1WiseMonthWiseAchievement = "GetTL1WiseMonthWiseAchievement";
    public static final String GetTL2WiseCurrentMonthVsLastMonthAchievement = "GetTL2WiseCurrentMonthVsLastMonthAchievement";

    /**
     * GetBankMaster and Update_ProfileWithBankDetail are full URLs. The latter is a value separate
     * from Update_Profile at the top, so a caller picks one or the other explicitly.
     */
    public static final String GetBankMaster = "https://attendance.example/JoshAttendanceWebService.asmx/GetBankMaster";
    public static final String Update_ProfileWithBankDetail = "https://attendance.example/JoshAttendanceWebService.asmx/Update_ProfileWithBankDetail";
    /**
     * GetZmList and GetAsmList are bare names. The ZMWise… list fields further down, such as
     * ZMWiseRMList and ZMWiseTMList, are full URLs.
     */
    public static final String GetZmList = "GetZmList";
    public static final String GetAsmList = "GetAsmList";

    public static final String GetTL2TL1WiseRank = "GetTL2TL1WiseRank";
    public static final String GetTL2TL1FosWiseRank = "GetTL2TL1FosWiseRank";

    /**
     * The ten TodaysWork and Leads fields in this block are all bare names. The GetTL3TL2… names
     * extend the GetTL2… ones by one level; for example, GetTL2TL1WiseTodaysWorkDSTWise becomes
     * GetTL3TL2Tl1WiseTodaysWorkDSTWise. The letter case of "Tl1" and "TL1" varies between
     * parallel names, so each string must be copied exactly rather than rebuilt from a pattern.
     */
    public static final String GetTL2WiseTL1WiseTodaysWork = "GetTL2WiseTL1WiseTodaysWork";
    public static final String GetTL2WiseLeads = "GetTL2WiseLeads";
    public static final String GetTL2WiseTl1WiseLeads1 = "GetTL2WiseTl1WiseLeads1";
    public static final String GetTL2Tl1WiseLeads1DSTWiseDetails = "GetTL2Tl1WiseLeads1DSTWiseDetails";
    public static final String GetTL2TL1WiseTodaysWorkDSTWise = "GetTL2TL1WiseTodaysWorkDSTWise";
    public static final String GetTL2TL1WiseTodaysWorkDSTWiseDetails = "GetTL2TL1WiseTodaysWorkDSTWiseDetails";
    public static final String GetTL3TL2WiseTodaysWork = "GetTL3TL2WiseTodaysWork";
    public static final String GetTL3TL2WiseTL1WiseTodaysWork = "GetTL3TL2WiseTL1WiseTodaysWork";
    public static final String GetTL3TL2Tl1WiseTodaysWorkDSTWise = "GetTL3TL2Tl1WiseTodaysWorkDSTWise";
    public static final String GetTL3TL2TL1WiseTodaysWorkDSTWiseDetails = "GetTL3TL2TL1WiseTodaysWorkDSTWiseDetails";

    /**
     * Lines from here through GetTL1AchiversMonthWise are bare names. The ByASM variants are
     * values distinct from their plain forms; for example, InsertCSM and InsertCSMByASM, and
     * DeleteTeamMemberDST and DeleteTeamMemberDSTByASM.
     */
    public static final String GetTL3WiseTodaysWork = "GetTL3WiseTodaysWork";
    public static final String GetTL3WiseCSMList = "GetTL3WiseCSMList";
    public static final String GetTL3WiseDSTList = "GetTL3WiseDSTList";
    public static final String InsertCSM = "InsertCSM";
    public static final String DeleteTeamMemberCSM = "DeleteTeamMemberCSM";
    public static final String InsertCSMByASM = "InsertCSMByASM";
    public static final String InsertDST = "InsertDST";
    public static final String InsertDSTByASM = "InsertDSTByASM";
    public static final String DeleteTeamMemberDST = "DeleteTeamMemberDST";
    public static final String DeleteTeamMemberDSTByASM = "DeleteTeamMemberDSTByASM";
    public static final String TL2TL1WiseMonthWiseAchievement = "TL2TL1WiseMonthWiseAchievement";
    public static final String GetTL2AchiversMonthWise = "GetTL2AchiversMonthWise";
    public static final String GetTL1AchiversMonthWise = "GetTL1AchiversMonthWise";
    /**
     * BannerMaster is the only full URL in a run of bare names, so it cannot be grouped with its
     * neighbours by form.
     */
    public static final String BannerMaster = "https://attendance.example/JoshAttendanceWebService.asmx/BannerMaster";
    public static final String TrackDSTWiseDetails = "TrackDSTWiseDetails";

    /**
     * The ActiveLeads and FollowUps families here and on the next block are bare names. They add
     * one level per step; for example, TL3TL2WiseActiveLeads, then
     * TL3TL2WiseTl1WiseActiveLeadsDSTWise, then the …DSTWiseDetails fields further down.
     */
    public static final String TL3TL2WiseTl1WiseActiveLeadsDSTWise = "TL3TL2WiseTl1WiseActiveLeadsDSTWise";
    public static final String TL3TL2WiseTl1WiseFollowUpsDSTWiseDetails = "TL3TL2WiseTl1WiseFollowUpsDSTWiseDetails";
    public static final String TL3TL2WiseFollowUpsToday = "TL3TL2WiseFollowUpsToday";
    public static final String TL3TL2WiseActiveLeads = "TL3TL2WiseActiveLeads";

    public static final String TL3TL2WiseTL1FollowUpsDSTWise = "TL3TL2WiseTL1FollowUpsDSTWise";
    public static final String TL3TL2WiseTL1WiseFollowUpsToday = "TL3TL2WiseTL1WiseFollowUpsToday";
    public static final String TL2WiseTL1WiseActiveLeadsDSTWiseDetails = "TL2WiseTL1WiseActiveLeadsDSTWiseDetails";
    /**
     * The ZM and RM dashboard counts are full URLs, and the Distributor and TM versions follow a
     * few lines below. Each of the four also has a separate …New1 field further down, giving eight
     * distinct strings.
     */
    public static final String ZMDashBoardFosAttendanceCount = "https://attendance.example/JoshAttendanceWebService.asmx/ZMDashBoardFosAttendanceCount";
    public static final String RMDashBoardFosAttendanceCount = "https://attendance.example/JoshAttendanceWebService.asmx/RMDashBoardFosAttendanceCount";

    /**
     * The four GetTL…AchiversMonthWise names share one spelling and differ only in the level
     * number, 1 to 4. All four are bare names.
     */
    public static final String GetTL4AchiversMonthWise = "GetTL4AchiversMonthWise";
    public static final String GetTL3AchiversMonthWise = "GetTL3AchiversMonthWise";
    /**
     * The TL2 and TL3 concern fields extend the bare TL1 set above with the same shapes:
     * GetConcernsBy…, GetConcerns…ByDetails and InsertConcerns…Wise.
     */
    public static final String GetConcernsByTL2 = "GetConcernsByTL2";
    public static final String GetConcernsByTL3 = "GetConcernsByTL3";
    public static final String GetConcernsTL2ByDetails = "GetConcernsTL2ByDetails";
    public static final String GetConcernsTL3ByDetails = "GetConcernsTL3ByDetails";
    public static final String InsertConcernsTL2Wise = "InsertConcernsTL2Wise";
    public static final String InsertConcernsTL3Wise = "InsertConcernsTL3Wise";
    public static final String DistributorDashBoardFosAttendanceCount = "https://attendance.example/JoshAttendanceWebService.asmx/DistributorDashBoardFosAttendanceCount";
    public static final String TMDashBoardFosAttendanceCount = "https://attendance.example/JoshAttendanceWebService.asmx/TMDashBoardFosAttendanceCount";

    /**
     * The last segments write the same term as "Fos" in DistributorWiseFosList and "FOS" in
     * TMWiseFOSList. The strings are used exactly as written, so the case must not be normalised.
     */
    public static final String DistributorWiseFosList = "https://attendance.example/JoshAttendanceWebService.asmx/DistributorWiseFosList";
    public static final String TMWiseFOSList = "https://attendance.example/JoshAttendanceWebService.asmx/TMWiseFOSList";
    public static final String GetConcernsByDistributor = "https://attendance.example/JoshAttendanceWebService.asmx/GetConcernsByDistributor";

    /**
     * Both PresentAbsent list fields are bare names, one with a DateRange suffix.
     * VerifyLeaveByDistributor between them is a full URL.
     */
    public static final String PresentAbsentTL1ListTL2Wise = "PresentAbsentTL1ListTL2Wise";
    public static final String PresentAbsentTL1ListTL2WiseDateRange = "PresentAbsentTL1ListTL2WiseDateRange";
    public static final String VerifyLeaveByDistributor = "https://attendance.example/JoshAttendanceWebService.asmx/VerifyLeaveByDistributor";
    /**
     * These ten team-glimpse fields are all bare names and form five pairs, each list name with a
     * …Details partner. The pairs are not in a fixed order; for example,
     * GetTeamGlimpseLeadsActivations comes after its Details partner.
     */
    public static final String GetTeamGlimpseLeads = "GetTeamGlimpseLeads";
    public static final String GetTeamGlimpseLeadsDetails = "GetTeamGlimpseLeadsDetails";
    public static final String GetTeamGlimpseFollowUps = "GetTeamGlimpseFollowUps";
    public static final String GetTeamGlimpseFollowUpsDetails = "GetTeamGlimpseFollowUpsDetails";
    public static final String GetTeamGlimpseAttendance = "GetTeamGlimpseAttendance";
    public static final String GetTeamGlimpseAttendanceDetails = "GetTeamGlimpseAttendanceDetails";
    public static final String GetTeamGlimpseLeadsActivationsDetails = "GetTeamGlimpseLeadsActivationsDetails";
    public static final String GetTeamGlimpseLeadsConfirmedClosures = "GetTeamGlimpseLeadsConfirmedClosures";
    public static final String GetTeamGlimpseLeadsConfirmedClosuresDetails = "GetTeamGlimpseLeadsConfirmedClosuresDetails";
    public static final String GetTeamGlimpseLeadsActivations = "GetTeamGlimpseLeadsActivations";

    /**
     * GetTargetShortageTL2Wise is a bare name. elasuntara on the next line is a full URL whose
     * last segment is the field name as it stands.
     */
    public static final String GetTargetShortageTL2Wise = "GetTargetShortageTL2Wise";
    public static final String elasuntara = "https://attendance.example/JoshAttendanceWebService.asmx/elasuntara";
    /**
     * GetAlertSenstivity and UpdateAlertSenstivity share one spelling and are bare names, unlike
     * the full-URL Update_Profile family.
     */
    public static final String GetAlertSenstivity = "GetAlertSenstivity";
    public static final String UpdateAlertSenstivity = "UpdateAlertSenstivity";
    public static final String DeleteTeamMemberASM = "DeleteTeamMemberASM";
    public static final String InsertASM = "InsertASM";
    public static final String DeleteTeamMemberCSMByASM = "DeleteTeamMemberCSMByASM";

    /**
     * The TM concern operations are full URLs, as are the Distributor and plain concern ones
     * further down. The TL1, TL2 and TL3 concern fields are bare names.
     */
    public static final String InsertConcernsTMWise = "https://attendance.example/JoshAttendanceWebService.asmx/InsertConcernsTMWise";
    public static final String GetConcernsByTM = "https://attendance.example/JoshAttendanceWebService.asmx/GetConcernsByTM";
    public static final String GetConcernsTMByDetails = "https://attendance.example/JoshAttendanceWebService.asmx/GetConcernsTMByDetails";

    /**
     * GetAttentionTL2Wise and GetAttentionTL3Wise are bare names. GetAttentionTMWise,
     * GetAttentionDistributorWise and GetAttentionRMWise later are full URLs.
     */
    public static final String GetAttentionTL2Wise = "GetAttentionTL2Wise";
    public static final String GetAttentionTL3Wise = "GetAttentionTL3Wise";

    /**
     * These four concern operations are full URLs. Together with GetConcernsDistributorByDetails
     * below, they follow the …ByDetails shape also used by GetConcernsTMByDetails and
     * GetConcernsTL1ByDetails.
     */
    public static final String InsertConcerns = "https://attendance.example/JoshAttendanceWebService.asmx/InsertConcerns";
    public static final String InsertConcernsDistributorWise = "https://attendance.example/JoshAttendanceWebService.asmx/InsertConcernsDistributorWise";
    public static final String GetConcerns = "https://attendance.example/JoshAttendanceWebService.asmx/GetConcerns";
    public static final String GetConcernsDetails = "https://attendance.example/JoshAttendanceWebService.asmx/GetConcernsDetails";

    public static final String TL2WiseMonthWiseAchievement = "TL2WiseMonthWiseAchievement";
    public static final String TL3TL2WiseTL1WiseActiveLeads = "TL3TL2WiseTL1WiseActiveLeads";
    public static final String GetConcernsDistributorByDetails = "https://attendance.example/JoshAttendanceWebService.asmx/GetConcernsDistributorByDetails";

    /**
     * The five PointsStructure fields are bare names: an insert, a master read, a TL1-level read
     * and verify, and a plain read.
     */
    public static final String InsertPointsStructureDetails = "InsertPointsStructureDetails";
    public static final String GetPointsStructureMaster = "GetPointsStructureMaster";
    public static final String GetPointsStructureDetailsByTL1 = "GetPointsStructureDetailsByTL1";
    public static final String VerifyPointsStructureDetailsByTL1 = "VerifyPointsStructureDetailsByTL1";
    public static final String GetPointsStructureDetails = "GetPointsStructureDetails";
    public static final String TL3TL2WiseTL1WiseActiveLeadsDSTWiseDetails = "TL3TL2WiseTL1WiseActiveLeadsDSTWiseDetails";

    /**
     * The three attendance summary and today-list fields are full URLs. Bare names resume with
     * TL3WiseActiveLeads on the following lines.
     */
    public static final String DistrbutorAttendanceSummary = "https://attendance.example/JoshAttendanceWebService.asmx/DistrbutorAttendanceSummary";
    public static final String FosAttendanceSummary = "https://attendance.example/JoshAttendanceWebService.asmx/FosAttendanceSummary";
    public static final String FosTodayAttendanceList = "https://attendance.example/JoshAttendanceWebService.asmx/FosTodayAttendanceList";
    public static final String TL3WiseActiveLeads = "TL3WiseActiveLeads";
    public static final String TL3WiseFollowUpsToday = "TL3WiseFollowUpsToday";
    public static final String TL2TrackDSTWiseDetails = "TL2TrackDSTWiseDetails";
    public static final String TL4WiseMonthWiseAchievement = "TL4WiseMonthWiseAchievement";
    public static final String TL3WiseMonthWiseAchievement = "TL3WiseMonthWiseAchievement";
    /**
     * Notification and InsertFaq are bare names, while Faq between them is a full URL. Fields on
     * the same subject can therefore differ in form.
     */
    public static final String Notification = "Notification";
    public static final String Faq = "https://attendance.example/JoshAttendanceWebService.asmx/Faq";
    public static final String InsertFaq = "InsertFaq";
    public static final String ZMAttendanceSummary = "https://attendance.example/JoshAttendanceWebService.asmx/ZMAttendanceSummary";
    public static final String TL4TL3WiseMonthWiseAchievement = "TL4TL3WiseMonthWiseAchievement";
    public static final String MonthWiseAchievement = "MonthWiseAchievement";
    /**
     * TearmsOfUse and WelComeBoard are full URLs, and their strings keep the exact spelling shown.
     */
    public static final String TearmsOfUse = "https://attendance.example/JoshAttendanceWebService.asmx/TearmsOfUse";
    public static final String WelComeBoard = "https://attendance.example/JoshAttendanceWebService.asmx/WelComeBoard";
    public static final String GetAchievementTL1WiseFos = "GetAchievementTL1WiseFos";
    /**
     * From TMWiseFosTodayAttendanceList through ZMWiseRMWiseTMWiseDistributorListWithFOSCount,
     * each value is a full URL. That includes the separate UpdateWorkingTimeByTM and
     * UpdateWorkingTimeByRM.
     */
    public static final String TMWiseFosTodayAttendanceList = "https://attendance.example/JoshAttendanceWebService.asmx/TMWiseFosTodayAttendanceList";
    public static final String UpdateWorkingTimeByTM = "https://attendance.example/JoshAttendanceWebService.asmx/UpdateWorkingTimeByTM";
    public static final String UpdateWorkingTimeByRM = "https://attendance.example/JoshAttendanceWebService.asmx/UpdateWorkingTimeByRM";
    public static final String RMWiseDistributorWiseFOSList = "https://attendance.example/JoshAttendanceWebService.asmx/RMWiseDistributorWiseFOSList";
    public static final String RMWiseTMWiseDistributorListWithFOSCount = "https://attendance.example/JoshAttendanceWebService.asmx/RMWiseTMWiseDistributorListWithFOSCount";
    public static final String ZMWiseRMWiseTMWiseDistributorListWithFOSCount = "https://attendance.example/JoshAttendanceWebService.asmx/ZMWiseRMWiseTMWiseDistributorListWithFOSCount";
    /**
     * These four …MonthWiseAchievement chains, all bare names, add one level at a time. TL4TL3TL2
     * and TL4TL3TL2TL1 extend TL4TL3 above, and TL3TL2TL1 extends TL3TL2.
     */
    public static final String TL4TL3TL2WiseMonthWiseAchievement = "TL4TL3TL2WiseMonthWiseAchievement";
    public static final String TL4TL3TL2TL1WiseMonthWiseAchievement = "TL4TL3TL2TL1WiseMonthWiseAchievement";
    public static final String TL3TL2TL1WiseMonthWiseAchievement = "TL3TL2TL1WiseMonthWiseAchievement";
    public static final String TL3TL2WiseMonthWiseAchievement = "TL3TL2WiseMonthWiseAchievement";

    /**
     * The ten run-rate names are bare and cover every contiguous chain from TL4 down to TL1 that
     * starts at a given level, in this order: TL4TL3, TL4TL3TL2, TL4TL3TL2TL1, TL4, TL3, TL3TL2,
     * TL3TL2TL1, TL2, TL2TL1, TL1.
     */
    public static final String GetCurrentMonthRunRateTL4TL3Wise = "GetCurrentMonthRunRateTL4TL3Wise";
    public static final String GetCurrentMonthRunRateTL4TL3TL2Wise = "GetCurrentMonthRunRateTL4TL3TL2Wise";
    public static final String GetCurrentMonthRunRateTL4TL3TL2TL1Wise = "GetCurrentMonthRunRateTL4TL3TL2TL1Wise";
    public static final String GetCurrentMonthRunRateTL4Wise = "GetCurrentMonthRunRateTL4Wise";
    public static final String GetCurrentMonthRunRateTL3Wise = "GetCurrentMonthRunRateTL3Wise";
    public static final String GetCurrentMonthRunRateTL3TL2Wise = "GetCurrentMonthRunRateTL3TL2Wise";
    public static final String GetCurrentMonthRunRateTL3TL2TL1Wise = "GetCurrentMonthRunRateTL3TL2TL1Wise";
    public static final String GetCurrentMonthRunRateTL2Wise = "GetCurrentMonthRunRateTL2Wise";
    public static final String GetCurrentMonthRunRateTL2TL1Wise = "GetCurrentMonthRunRateTL2TL1Wise";
    public static final String GetCurrentMonthRunRateTL1Wise = "GetCurrentMonthRunRateTL1Wise";

    /**
     * The ten daily-achievement names use the same ten suffixes in the same order as the run-rate
     * block above. For example, the fourth entry of each block ends in TL4Wise.
     */
    public static final String GetCurrentMonthDailyAchievementTL4TL3Wise = "GetCurrentMonthDailyAchievementTL4TL3Wise";
    public static final String GetCurrentMonthDailyAchievementTL4TL3TL2Wise = "GetCurrentMonthDailyAchievementTL4TL3TL2Wise";
    public static final String GetCurrentMonthDailyAchievementTL4TL3TL2TL1Wise = "GetCurrentMonthDailyAchievementTL4TL3TL2TL1Wise";
    public static final String GetCurrentMonthDailyAchievementTL4Wise = "GetCurrentMonthDailyAchievementTL4Wise";
    public static final String GetCurrentMonthDailyAchievementTL3Wise = "GetCurrentMonthDailyAchievementTL3Wise";
    public static final String GetCurrentMonthDailyAchievementTL3TL2Wise = "GetCurrentMonthDailyAchievementTL3TL2Wise";
    public static final String GetCurrentMonthDailyAchievementTL3TL2TL1Wise = "GetCurrentMonthDailyAchievementTL3TL2TL1Wise";
    public static final String GetCurrentMonthDailyAchievementTL2Wise = "GetCurrentMonthDailyAchievementTL2Wise";
    public static final String GetCurrentMonthDailyAchievementTL2TL1Wise = "GetCurrentMonthDailyAchievementTL2TL1Wise";
    public static final String GetCurrentMonthDailyAchievementTL1Wise = "GetCurrentMonthDailyAchievementTL1Wise";

    /**
     * From FosMonthlyAttendanceCount through ZMDashBoardFosAttendanceCountNew1, each value is a
     * full URL. Check-in and check-out are two separate operations.
     */
    public static final String FosMonthlyAttendanceCount = "https://attendance.example/JoshAttendanceWebService.asmx/FosMonthlyAttendanceCount";
    public static final String CheckInFosAttendance = "https://attendance.example/JoshAttendanceWebService.asmx/CheckInFosAttendance";
    public static final String CheckOutFosAttendance = "https://attendance.example/JoshAttendanceWebService.asmx/CheckOutFosAttendance";
    public static final String TMWiseDistrbutorAttendanceSummary = "https://attendance.example/JoshAttendanceWebService.asmx/TMWiseDistrbutorAttendanceSummary";
    public static final String RMTMWiseDistrbutorAttendanceSummary = "https://attendance.example/JoshAttendanceWebService.asmx/RMTMWiseDistrbutorAttendanceSummary";
    public static final String ZMRMTMWiseDistrbutorAttendanceSummary = "https://attendance.example/JoshAttendanceWebService.asmx/ZMRMTMWiseDistrbutorAttendanceSummary";
    public static final String DistrbutorWiseFosAttendanceSummary = "https://attendance.example/JoshAttendanceWebService.asmx/DistrbutorWiseFosAttendanceSummary";
    public static final String RMWiseTMWiseFOSList = "https://attendance.example/JoshAttendanceWebService.asmx/RMWiseTMWiseFOSList";
    public static final String ZMWiseRMWiseTMList = "https://attendance.example/JoshAttendanceWebService.asmx/ZMWiseRMWiseTMList";
    public static final String RMWiseTMWiseDistributorWiseViewAttendance = "https://attendance.example/JoshAttendanceWebService.asmx/RMWiseTMWiseDistributorWiseViewAttendance";
    public static final String ZMWiseTMList = "https://attendance.example/JoshAttendanceWebService.asmx/ZMWiseTMList";
    public static final String RMWiseTMList = "https://attendance.example/JoshAttendanceWebService.asmx/RMWiseTMList";
    public static final String TMDistrbutorAttendanceSummary = "https://attendance.example/JoshAttendanceWebService.asmx/TMDistrbutorAttendanceSummary";
    public static final String TMWiseDistributorWiseFOSList = "https://attendance.example/JoshAttendanceWebService.asmx/TMWiseDistributorWiseFOSList";
    public static final String ZMRMAttendanceSummary = "https://attendance.example/JoshAttendanceWebService.asmx/ZMRMAttendanceSummary";
    public static final String RMAttendanceSummary = "https://attendance.example/JoshAttendanceWebService.asmx/RMAttendanceSummary";
    public static final String RMTMDistrbutorAttendanceSummary = "https://attendance.example/JoshAttendanceWebService.asmx/RMTMDistrbutorAttendanceSummary";
    public static final String ZMRMTMDistrbutorAttendanceSummary = "https://attendance.example/JoshAttendanceWebService.asmx/ZMRMTMDistrbutorAttendanceSummary";
    /**
     * The four …New1 fields are values distinct from the unsuffixed dashboard counts above.
     * Switching between the two sets means choosing the other field, not editing the string.
     */
    public static final String DistributorDashBoardFosAttendanceCountNew1 = "https://attendance.example/JoshAttendanceWebService.asmx/DistributorDashBoardFosAttendanceCountNew1";
    public static final String TMDashBoardFosAttendanceCountNew1 = "https://attendance.example/JoshAttendanceWebService.asmx/TMDashBoardFosAttendanceCountNew1";
    public static final String RMDashBoardFosAttendanceCountNew1 = "https://attendance.example/JoshAttendanceWebService.asmx/RMDashBoardFosAttendanceCountNew1";
    public static final String ZMDashBoardFosAttendanceCountNew1 = "https://attendance.example/JoshAttendanceWebService.asmx/ZMDashBoardFosAttendanceCountNew1";

    /**
     * Each field from here to TMWiseDistributorList is a full URL, covering attendance lists,
     * attendance views and retailer enrollment.
     */
    public static final String DistributorWiseFosTodayAttendanceList = "https://attendance.example/JoshAttendanceWebService.asmx/DistributorWiseFosTodayAttendanceList";
    public static final String ZMWiseRMList = "https://attendance.example/JoshAttendanceWebService.asmx/ZMWiseRMList";
    public static final String TMWiseViewAttendance = "https://attendance.example/JoshAttendanceWebService.asmx/TMWiseViewAttendance";
    public static final String RMWiseTMWiseViewAttendance = "https://attendance.example/JoshAttendanceWebService.asmx/RMWiseTMWiseViewAttendance";
    public static final String RMWiseFosTodayAttendanceList = "https://attendance.example/JoshAttendanceWebService.asmx/RMWiseFosTodayAttendanceList";
    public static final String ZMWiseFosTodayAttendanceList = "https://attendance.example/JoshAttendanceWebService.asmx/ZMWiseFosTodayAttendanceList";
    /**
     * RetailerEnrollment, CheckRetailerEnrollmentNumber and GetRetailerEnrollmentNumber are three
     * separate full-URL operations.
     */
    public static final String RetailerEnrollment = "https://attendance.example/JoshAttendanceWebService.asmx/RetailerEnrollment";
    public static final String CheckRetailerEnrollmentNumber = "https://attendance.example/JoshAttendanceWebService.asmx/CheckRetailerEnrollmentNumber";
    public static final String GetRetailerEnrollmentNumber = "https://attendance.example/JoshAttendanceWebService.asmx/GetRetailerEnrollmentNumber";
    public static final String TMWiseDistributorList = "https://attendance.example/JoshAttendanceWebService.asmx/TMWiseDistributorList";

    /**
     * Leave, invitation, holiday and schedule operations here and in the next two blocks are full
     * URLs, up to GetAttentionRMWise.
     */
    public static final String InsertLeave = "https://attendance.example/JoshAttendanceWebService.asmx/InsertLeave";
    public static final String AcceptDeclineInvitation = "https://attendance.example/JoshAttendanceWebService.asmx/AcceptDeclineInvitation";
    public static final String InsertHoliday = "https://attendance.example/JoshAttendanceWebService.asmx/InsertHoliday";
    public static final String InsertSchedule = "https://attendance.example/JoshAttendanceWebService.asmx/InsertSchedule";
    /**
     * Holiday reads use two name shapes: GetHolidayDetailsBy… for Fos and Distributor, and
     * GetHoliday…Wise for TM, RM and ZM.
     */
    public static final String GetHolidayDetailsByFos = "https://attendance.example/JoshAttendanceWebService.asmx/GetHolidayDetailsByFos";
    public static final String GetHolidayDetailsByDistributor = "https://attendance.example/JoshAttendanceWebService.asmx/GetHolidayDetailsByDistributor";
    public static final String GetHolidayTMWise = "https://attendance.example/JoshAttendanceWebService.asmx/GetHolidayTMWise";
    public static final String GetHolidayRMWise = "https://attendance.example/JoshAttendanceWebService.asmx/GetHolidayRMWise";
    public static final String GetHolidayZMWise = "https://attendance.example/JoshAttendanceWebService.asmx/GetHolidayZMWise";

    public static final String VerifyHolidayByRM = "https://attendance.example/JoshAttendanceWebService.asmx/VerifyHolidayByRM";
    public static final String GetAttentionTMWise = "https://attendance.example/JoshAttendanceWebService.asmx/GetAttentionTMWise";
    public static final String GetAttentionDistributorWise = "https://attendance.example/JoshAttendanceWebService.asmx/GetAttentionDistributorWise";

    public static final String GetAttentionRMWise = "https://attendance.example/JoshAttendanceWebService.asmx/GetAttentionRMWise";
    /**
     * CreateScheme, GetScheme and GetSchemeByZM are bare names, while CheckSchemeLastdate right
     * after them is a full URL.
     */
    public static final String CreateScheme = "CreateScheme";
    public static final String GetScheme = "GetScheme";
    public static final String GetSchemeByZM = "GetSchemeByZM";
    public static final String CheckSchemeLastdate = "https://attendance.example/JoshAttendanceWebService.asmx/CheckSchemeLastdate";

    /**
     * The three ListWith…Count fields are bare names. The four fields from FosCookiesHistory to
     * SetOfficeTime are full URLs.
     */
    public static final String ASMListWithTLCount = "ASMListWithTLCount";
    public static final String CSMListWithFOSCount = "CSMListWithFOSCount";
    public static final String CSMListWithFOSCountByASM = "CSMListWithFOSCountByASM";
    public static final String FosCookiesHistory = "https://attendance.example/JoshAttendanceWebService.asmx/FosCookiesHistory";
    public static final String GetAttendanceByDateRange = "https://attendance.example/JoshAttendanceWebService.asmx/GetAttendanceByDateRange";
    public static final String MonthWiseAttendance = "https://attendance.example/JoshAttendanceWebService.asmx/MonthWiseAttendance";
    public static final String SetOfficeTime = "https://attendance.example/JoshAttendanceWebService.asmx/SetOfficeTime";
    public static final String GetMessageForMyTeamTL2Wise = "GetMessageForMyTeamTL2Wise";
    public static final String InsertMessage = "https://attendance.example/JoshAttendanceWebService.asmx/InsertMessage";
    /**
     * Each field from here to the end of the class is a bare name.
     */
    public static final String InsertMessageByTL3 = "InsertMessageByTL3";
    public static final String InsertMessageByTL4 = "InsertMessageByTL4";
    /**
     * The Performance names chain by level: PerformanceTL3Wise, then PerformanceTL3WiseTL1, then
     * …DSTWise, then …DSTWiseDetails, each adding one segment. PerformanceTL3TL2 uses a separate
     * shape.
     */
    public static final String PerformanceTL3TL2 = "PerformanceTL3TL2";
    public static final String PerformanceTL3Wise = "PerformanceTL3Wise";
    public static final String PerformanceTL3WiseTL1 = "PerformanceTL3WiseTL1";
    public static final String PerformanceTL3WiseTL1DSTWise = "PerformanceTL3WiseTL1DSTWise";
    public static final String PerformanceTL3WiseTL1DSTWiseDetails = "PerformanceTL3WiseTL1DSTWiseDetails";
    /**
     * The PresentAbsentStatus… fields use a different prefix from the PresentAbsentTL1List… fields
     * earlier, and the SingleTL1 variant is a separate value from TL3TL2Wise.
     */
    public static final String PresentAbsentStatusTL3TL2Wise = "PresentAbsentStatusTL3TL2Wise";
    public static final String PresentAbsentStatusTL3TL2WiseSingleTL1 = "PresentAbsentStatusTL3TL2WiseSingleTL1";
    public static final String PresentAbsentStatusTL3Wise = "PresentAbsentStatusTL3Wise";
    public static final String TL3TL2WiseTL1WiseAttendanceStatus = "TL3TL2WiseTL1WiseAttendanceStatus";
}
