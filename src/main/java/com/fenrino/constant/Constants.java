/*
 * Holds the app's shared settings: a splash timing, a profile-edit flag, error message strings, a
 * shared activity reference, key names, and the full set of web service and media addresses. Three
 * bases (server, server_getr, image_bucket_url) are read from system properties with built-in
 * defaults. Every other address is concatenated from them as the static fields are initialized in
 * declaration order. That concatenation happens once, when the class is first loaded. So the
 * properties must be set before any code touches Constants, and reassigning a base afterwards
 * leaves every derived address unchanged.
 */
package com.fenrino.constant;

import android.support.v4.app.FragmentActivity;

/**
 * Every member is static and shared by all callers, and all fields but one are plain variables
 * that any code can overwrite at run time.
 */
public class Constants {

    /**
     * The only final field, so unlike everything below it cannot be reassigned at run time.
     */
    public final static int SPLASH_DISPLAY_LENGTH = 3000;  // time to display the splash screen

    /**
     * Shared mutable flag that is false at class load; whatever one caller sets here stays visible
     * to every other caller until something resets it.
     */
    public static boolean ISEDITPROFILESAVE = false;
    public static String Error_SMTP = "Simple HTTP Connection Error";
    public static String ConnectionTimeOut = "Connection Time Out Error";   // connection time out error
    public static String NetworkErrorMessage = "No internet connection.";  // error message for unavailability of internet connection
    public static String RequestFailed = "Request failed, please retry.";   // any request failed
    /**
     * Has no initializer, so it holds null until some code assigns it, and readers must cope with
     * that null.
     */
    public static FragmentActivity MAINMENUFRAGMENTACTIVITY;    // object of main activity

    /**
     * Plain key strings kept beside the addresses; they are not built from any base, so changing
     * the servers does not affect them.
     */
    public static String ID = "id";
    public static String NAME = "name";
    public static String VENUEID = "venueid";

    // The fixed addresses may be pointed elsewhere (e.g. at a local stand-in) by these system properties.
    public static String faqUrl = System.getProperty("fenrino.faqUrl", "http://app.example/faqs/");

    /**
     * System.getProperty returns its second argument when the property is unset, so without the
     * property the built-in default is used; the value is read only once, during class
     * initialization.
     */
    public static String server = System.getProperty("fenrino.server", "http://203.0.113.10/gitr_golive/");
    /**
     * Second base, used only through root_getr_url and rootUrlGetrPhase3 and therefore by
     * GETUSERBYID_GETR and every GETR entry below.
     */
    public static String server_getr = System.getProperty("fenrino.server_getr", "http://203.0.113.10/getr_golive/");


    /**
     * Base for the profile-thumbnail, venue and chat image paths; imagesSnsUrl and
     * imagesSnsProfileUrl below build on server instead.
     */
    public static String image_bucket_url = System.getProperty("fenrino.image_bucket_url", "http://media-bucket.example/");


    /**
     * Concatenated at initialization, which works only because image_bucket_url is declared above;
     * were the two swapped, this line would read null and produce a string beginning with "null".
     */
    public static String imagesurl = image_bucket_url + "uploads/user_profile/thumbs/";

    public static String imageWithoutThumb = image_bucket_url + "uploads/user_profile/";
    public static String imagesSnsUrl = server + "uploads/newsfeed_image/";
    public static String imagesSnsProfileUrl = server + "uploads/profile_image/thumbs/";
    /**
     * Produces exactly the same string as imagesurl, since both append the same path to
     * image_bucket_url.
     */
    public static String venue_imagesurl = image_bucket_url + "uploads/user_profile/thumbs/";
    public static String chatimagesurl = image_bucket_url + "uploads/";


    public static String root_getr_url = server_getr + "getr_webservice/";

    /**
     * Each base and root ends in a slash so endpoint names can be appended directly, e.g. a server
     * of "S/" gives rooturl "S/gitr_webservice/" and rootUrlGitrPhase3 "S/phase3_gitr_service/",
     * making LOGIN "S/phase3_gitr_service/user_login".
     */
    public static String rooturl = server + "gitr_webservice/";
    public static String rootUrlGitrPhase2 = server + "phase2_gitr_services/";
    public static String rootUrlGitrPhase3 = server + "phase3_gitr_service/";
    public static String rootUrlGetrPhase3 = server_getr + "phase3_getr_service/";


    /**
     * LOGIN and GETVENUNAME build on rootUrlGitrPhase3, while the entries around them use rooturl.
     */
    public static String LOGIN = rootUrlGitrPhase3 + "user_login";                   // user login api
    public static String RESEND = rooturl + "send_sms";                            // resend verification sms api
    public static String COUNTRYCODE = rooturl + "getCountryCode";                   // country code listing api
    public static String FORGOTPASSWORD = rooturl + "forgotPassword";                // forgot password api
    public static String GETUSERDATABYID = rooturl + "getUserDataByID";              // get user details api by id
    public static String SOCIALPREFERENCE = rooturl + "getSocialPreferences";        // getting social preference api

    public static String CHANGEPASSWORD = rooturl + "change_password";                            // change the password api
    public static String RESETPASSWORD = rooturl + "reset_password";                              // reset the password api

    public static String GETVENUNAME = rootUrlGitrPhase3 + "getVenueName";                          // getting venue name api
    public static String VENUNAMESEARCH = rooturl + "searchVenue";                                // search the venue using search text api
    /**
     * CHATSEND and CHATLISTNG name the same endpoints as CHAT_SEND_PHASE3 and CHAT_LISTING_PHASE3
     * but on rooturl, so the two pairs resolve to different paths.
     */
    public static String CHATSEND = rooturl + "save_chat";                                     // chat sending api
    public static String CHATLISTNG = rooturl + "get_chat_history_mobile";                            // chat listing api
    public static String SENDFRIENDREQUEST = rooturl + "send_friend_request";                        // send friend request api
    public static String LOGOUT = rooturl + "logout";                                                    // logout api
    public static String GETVENUELIKE = rooturl + "getlikevenue";                                        // get venue likes api
    public static String LIKEVENUE = rooturl + "likevenue";                                               // like the venue api
    /**
     * Same endpoint name as setProfileImagePhase3, but built on rooturl instead of
     * rootUrlGitrPhase3.
     */
    public static String SETPROFILEIMAGE = rooturl + "setProfileImage";                               // set the profile image api
    public static String DELETEPROFILEIMAGE = rooturl + "deleteProfileImage";                        // deleting the profile image api
    public static String GETCHECKEDINUSERS = rooturl + "get_checkin_users";                             // getting the checked in users api
    public static String SAVEREPORTVENUE = rooturl + "save_report_venue";                               // report a problem api
    public static String UPDATELOCATION = rooturl + "update_location";                               // update location api
    public static String SAVELASTSEEN = rooturl + "save_last_seen";                                    // save last seen api
    public static String GETUSERDETAILS = rooturl + "getuserdetails";                                    // getting user details api
    public static String SAVEEARNPOINTS = rooturl + "save_earnpoints";                               // earn points api


    /**
     * These pages hang directly off server rather than off a web service root.
     */
    public static String TERMSANDCONDITIONS = server + "terms-and-conditions";
    public static String PRIVACYPOLICY = server + "privacy-policy";
    /**
     * Uses root_getr_url, whereas GETUSERBYID_GETR_PHASE3 appends the same endpoint name to
     * rootUrlGetrPhase3.
     */
    public static String GETUSERBYID_GETR = root_getr_url + "getUserDataByID";
    public static String HELP = server + "help";
    public static String DELETECHAT = rooturl + "delete_chat";
    public static String updateOrientation = rooturl + "update_orientation";           //update_orientation


    //  Phase2 services

    public static String EDITPROFILEPhase2 = rooturl + "edit_profile_mobile_verification";
    /**
     * Like EDITPROFILEPhase2, the entries from here through setPrimarySavedCard build on rooturl
     * despite sitting under the phase 2 heading.
     */
    public static String UpdateNumber = rooturl + "activate_account_edit_profile";
    public static String updatePasswordOnVerification = rooturl + "update_password_on_verification";
    public static String resendCodeEdit = rooturl + "resend_code_edit";
    public static String redeemPromoCode = rooturl + "redeemPromoCode";
    public static String cardListing = rooturl + "cardListing";
    public static String addNewCard = rooturl + "addNewCard";
    public static String updateSavedCard = rooturl + "updateSavedCard";
    public static String deleteSavedCard = rooturl + "deleteSavedCard";
    public static String setPrimarySavedCard = rooturl + "setPrimarySavedCard";
    /**
     * From here to App_Upgrade_log_details, the entries use rootUrlGitrPhase2.
     */
    public static String makeDifferentPayments = rootUrlGitrPhase2 + "makeDifferentPayments";
    public static String updateSubscription = rootUrlGitrPhase2 + "updateSubscription";
    public static String membershipData = rootUrlGitrPhase2 + "membershipData";
    public static String registerDeviceToSNS = rootUrlGitrPhase2 + "register_device_toSNS";
    public static String cardAddMembershipPay = rootUrlGitrPhase2 + "card_add_membership_pay";
    public static String GETPAKAGE = rootUrlGitrPhase2 + "getPackage";
    public static String App_Upgrade_log_details = rootUrlGitrPhase2 + "app_upgrade_log_details";


    //    Phase3 api


    public static String sendFriendshipRequest = rootUrlGitrPhase3 + "send_friendship_request";
    public static String MULTIPROFILE = rootUrlGitrPhase3 + "multi_profile_image";
    public static String ACTIVATE_ACCOUNT = rootUrlGitrPhase3 + "activate_account";
    public static String redeemCreditGitrUser = rootUrlGitrPhase3 + "redeemCreditGitrUser";
    public static String redeemCreditNonGitrUser = rootUrlGitrPhase3 + "redeemCreditNonGitrUser";
    public static String REGISTRATION = rootUrlGitrPhase3 + "register";
    public static String FacebookSignUp = rootUrlGitrPhase3 + "signup_facebook";
    public static String redemptionUpdatedPhase = rootUrlGitrPhase3 + "redemptionUpdatedPhase";
    public static String drinkCouponDetails = rootUrlGitrPhase3 + "drinkCouponDetails";
    public static String MEMBERNOTIFICATION = rootUrlGitrPhase3 + "membership_notification";


    public static String blockUser = rootUrlGitrPhase3 + "block_user";
    public static String blockUserList = rootUrlGitrPhase3 + "block_user_list";


    public static String updated_friend_filterPhase3 = rootUrlGitrPhase3 + "updated_friend_filter";
    public static String friend_local_combined_listPhase3 = rootUrlGitrPhase3 + "friend_local_combined_list";
    public static String recomend_friendPhase3 = rootUrlGitrPhase3 + "recomend_friend";

    public static String friend_local_combined_filterPhase3 = rootUrlGitrPhase3 + "friend_local_combined_filter";
    public static String updated_get_map_dataPhase3 = rootUrlGitrPhase3 + "updated_get_map_data";
    public static String mobile_chat_history_updatedPhase3 = rootUrlGitrPhase3 + "mobile_chat_history_updated";
    public static String get_newsfeedPhase3 = rootUrlGitrPhase3 + "get_newsfeed";
    public static String save_contactPhase3 = rootUrlGitrPhase3 + "save_contact";


    //    Phase3
    public static String fetchUniversities = rootUrlGitrPhase3 + "fetchUniversities";
    public static String fetchAllRelations = rootUrlGitrPhase3 + "fetchAllRelations";
    public static String fetchProfileDetails = rootUrlGitrPhase3 + "fetchProfileDetails";
    public static String updateUserProfile = rootUrlGitrPhase3 + "updateUserProfile";
    public static String updatePrivacyData = rootUrlGitrPhase3 + "updatePrivacyData";
    public static String addRelationShip = rootUrlGitrPhase3 + "addRelationShip";
    public static String deleteRelationShip = rootUrlGitrPhase3 + "deleteRelationShip";
    /**
     * The field name and the endpoint differ here, since listAllProfileImage points at
     * listAllMedia; search by the endpoint string when tracing a request.
     */
    public static String listAllProfileImage = rootUrlGitrPhase3 + "listAllMedia";
    public static String relationshipApprove = rootUrlGitrPhase3 + "relationshipApprove";
    public static String addMedia = rootUrlGitrPhase3 + "addMedia";

    public static String POST_COMMENT = rootUrlGitrPhase3 + "add_comment";
    public static String EDIT_COMMENT = rootUrlGitrPhase3 + "editComment";

    /**
     * MEDIA_DETAILS maps to get_likes_and_comment_count and MEDIA_LIKE to add_likes, so the
     * endpoint names do not follow the field names.
     */
    public static String MEDIA_DETAILS = rootUrlGitrPhase3 + "get_likes_and_comment_count";
    public static String MEDIA_LIKE = rootUrlGitrPhase3 + "add_likes";
    public static String DELETE_COMMENT = rootUrlGitrPhase3 + "deleteComment";
    public static String resetImageOrder = rootUrlGitrPhase3 + "resetImageOrder";
    public static String add_favourite = rootUrlGitrPhase3 + "add_favourite";
    public static String delete_favourite = rootUrlGitrPhase3 + "delete_favourite";
    public static String uploadSocialImages = rootUrlGitrPhase3 + "uploadSocialImages";
    public static String setProfileImagePhase3 = rootUrlGitrPhase3 + "setProfileImage";
    public static String delete_media = rootUrlGitrPhase3 + "delete_media";
    public static String getLikesandComment_Count_List = rootUrlGitrPhase3 + "getLikesandComment_Count_List";


    public static String searchNearbyVenues = rootUrlGitrPhase3 + "searchNearbyVenues";
    /**
     * The field is named sharedMedia, but the endpoint is shareMedia.
     */
    public static String sharedMedia = rootUrlGitrPhase3 + "shareMedia";
    public static String getAllGitrUsers = rootUrlGitrPhase3 + "getAllGitrUsers";
    public static String fetchWork = rootUrlGitrPhase3 + "fetchWork";


    //    chat

    public static String CHAT_SEND_PHASE3 = rootUrlGitrPhase3 + "save_chat";               // send chat api
    public static String CHAT_LISTING_PHASE3 = rootUrlGitrPhase3 + "get_chat_history_mobile";      // getting chat history api


    public static String itemProfile = rootUrlGitrPhase3 + "itemProfile";
    public static String fetchShippingData = rootUrlGitrPhase3 + "fetchShippingData";
    public static String addShippingAddress = rootUrlGitrPhase3 + "addShippingAddress";
    public static String setPrimaryAddress = rootUrlGitrPhase3 + "setPrimaryAddress";
    public static String deleteShippingAddress = rootUrlGitrPhase3 + "deleteShippingAddress";
    public static String shareApiData = rootUrlGitrPhase3 + "shareApiData";

    public static String addToCart = rootUrlGitrPhase3 + "addToCart";
    public static String getCartDetails = rootUrlGitrPhase3 + "getCartDetails";
    public static String deleteItemFromCart = rootUrlGitrPhase3 + "deleteItemFromCart";
    public static String getSuggestion = rootUrlGitrPhase3 + "getSuggestion";
    public static String payNow = rootUrlGitrPhase3 + "payNow";
    public static String buyNow = rootUrlGitrPhase3 + "buyNow";

    public static String getReviewData = rootUrlGitrPhase3 + "getReviewData";
    public static String deleteReview = rootUrlGitrPhase3 + "deleteReview";
    public static String likeUnlikeReview = rootUrlGitrPhase3 + "likeUnlikeReview";
    public static String addReviews = rootUrlGitrPhase3 + "addReviews";
    public static String itemPurchaseHistory = rootUrlGitrPhase3 + "itemPurchaseHistory";

    public static String getVenueReviewData = rootUrlGitrPhase3 + "getVenueReviewData";
    public static String addVenueReview = rootUrlGitrPhase3 + "addVenueReview";
    public static String deleteVenueReview = rootUrlGitrPhase3 + "deleteVenueReview";
    public static String likeUnlikeVenueReview = rootUrlGitrPhase3 + "likeUnlikeVenueReview";
    public static String getAllAppCategories = rootUrlGitrPhase3 + "getAllAppCategories";
    public static String mapFilter = rootUrlGitrPhase3 + "mapFilter";
    public static String payRedemptionToVenue = rootUrlGitrPhase3 + "payRedemptionToVenue";

    /**
     * These reuse the endpoint names of the comment and like entries above but sit on
     * rootUrlGetrPhase3, so changing server_getr moves only this group together with root_getr_url
     * and GETUSERBYID_GETR.
     */
    public static String GETR_getLikesandComment_Count_List = rootUrlGetrPhase3 + "getLikesandComment_Count_List";
    public static String GETR_DELETE_COMMENT = rootUrlGetrPhase3 + "deleteComment";
    public static String GETR_POST_COMMENT = rootUrlGetrPhase3 + "add_comment";
    public static String GETR_EDIT_COMMENT = rootUrlGetrPhase3 + "editComment";
    public static String GETR_MEDIA_LIKE = rootUrlGetrPhase3 + "add_likes";
    public static String GETUSERBYID_GETR_PHASE3 = rootUrlGetrPhase3 + "getUserDataByID";


    /**
     * Like every entry here, this is fixed at class load from the server value current then; a
     * later change to server is not reflected.
     */
    public static String UPDATETIMEZONE = rootUrlGitrPhase3 + "updateTimezone";    //  update Time Zone Id

}
