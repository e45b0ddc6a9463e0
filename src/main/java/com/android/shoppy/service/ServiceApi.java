/*
 * Turns typed request objects into HTTP calls against the shop backend and parses the JSON replies
 * into response classes. Each public method builds a request object, picks an endpoint constant
 * and a connection type, and passes them to makeWMRequest. makeWMRequest checks connectivity and
 * then calls getResponse. getResponse sends the request as a JSON body for Post, or as name-value
 * parameters for Get and Delete, using helpers inherited from AbstractServiceApi. It logs the
 * reply and parses it with gson into the requested class on status 200 or 202, and otherwise
 * throws a ServiceFailException. One shared instance is handed out through getInstance.
 */
package com.android.shoppy.service;

import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.exception.NoInternetConnectionException;
import com.android.shoppy.exception.ServiceFailException;
import com.android.shoppy.exception.SessionNotFoundException;
import com.android.shoppy.helpers.Constants;
import com.android.shoppy.helpers.MyLog;
import com.android.shoppy.service.call.CustomerSearchParentResponse;
import com.android.shoppy.service.call.CustomerSearchRequest;
import com.android.shoppy.service.call.CustomerSearchResponse;
import com.android.shoppy.service.call.DeleteProductRequest;
import com.android.shoppy.service.call.DeleteProductResponse;
import com.android.shoppy.service.call.GetAllChatRequest;
import com.android.shoppy.service.call.GetAllChatResponse;
import com.android.shoppy.service.call.GetChatDetailRequest;
import com.android.shoppy.service.call.GetChatDetailResponse;
import com.android.shoppy.service.call.GetChatDetailWithMessageIdRequest;
import com.android.shoppy.service.call.GetConversationIdRequest;
import com.android.shoppy.service.call.GetConversationIdResponse;
import com.android.shoppy.service.call.GetCustomerProductsRequest;
import com.android.shoppy.service.call.GetNotificationsRequest;
import com.android.shoppy.service.call.GetNotificationsResponse;
import com.android.shoppy.service.call.GetProductCommentRequest;
import com.android.shoppy.service.call.GetProductCommentResponse;
import com.android.shoppy.service.call.GetProductsRequest;
import com.android.shoppy.service.call.GetProductsResponse;
import com.android.shoppy.service.call.GetSingleProductRequest;
import com.android.shoppy.service.call.GetSingleProductResponse;
import com.android.shoppy.service.call.GetUserLikeProductsRequest;
import com.android.shoppy.service.call.LikeProductRequest;
import com.android.shoppy.service.call.LikeProductResponse;
import com.android.shoppy.service.call.LoginRequest;
import com.android.shoppy.service.call.LoginResponse;
import com.android.shoppy.service.call.LogoutRequest;
import com.android.shoppy.service.call.LogoutResponse;
import com.android.shoppy.service.call.MarkAsSoldProductRequest;
import com.android.shoppy.service.call.MarkAsSoldProductResponse;
import com.android.shoppy.service.call.MessageReadRequest;
import com.android.shoppy.service.call.MessageReadResponse;
import com.android.shoppy.service.call.PostImageRequest;
import com.android.shoppy.service.call.PostImageResponse;
import com.android.shoppy.service.call.PostProductRequest;
import com.android.shoppy.service.call.PostProductResponse;
import com.android.shoppy.service.call.ReadNotificationRequest;
import com.android.shoppy.service.call.ReadNotificationResponse;
import com.android.shoppy.service.call.ReportProductRequest;
import com.android.shoppy.service.call.ReportProductResponse;
import com.android.shoppy.service.call.SearchRequest;
import com.android.shoppy.service.call.SendMessageRequest;
import com.android.shoppy.service.call.SendMessageResponse;
import com.android.shoppy.service.call.SendProductCommentRequest;
import com.android.shoppy.service.call.SendProductCommentResponse;
import com.android.shoppy.service.call.SendPushRequest;
import com.android.shoppy.service.call.SendPushResponse;
import com.android.shoppy.service.call.UnlikeProductRequest;
import com.android.shoppy.service.call.UnlikeProductResponse;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;

public class ServiceApi extends AbstractServiceApi {
	/**
	 * Created lazily on the first getInstance call; later calls return the same object.
	 */
	private static ServiceApi instance;
	/**
	 * Log tag under which getResponse writes every raw response body.
	 */
	private static final String TAG="HTTP-POST";
	public static ServiceApi getInstance() {
		if (instance == null) {
			instance = new ServiceApi();
		}
		return instance;
	}
	/**
	 * Every public call here goes through this method. Connectivity is checked first, so offline
	 * calls fail with NoInternetConnectionException before any request is serialized or sent.
	 */
	@Override
	protected <T> T makeWMRequest(String operationName, Object requestClass,
			Class<T> classOfT, ConnectionType connectionType) throws Exception {
		boolean isConnected = ShoppyApplication.getInstance().checkNetworkConnection();

		if (!isConnected) {
			throw new NoInternetConnectionException("internet yok haci");
		} else {
			T response = null;
			try {
				response = getResponse(operationName, requestClass, classOfT,connectionType );			
			}
		
			catch( SessionNotFoundException e){
				// A session failure is rethrown as a new SessionNotFoundException built with null,
				// so callers can still catch that type but the original message is not carried
				// over.
				throw new SessionNotFoundException(null);
			}
			catch (HttpResponseException e) {
				// Rebuilt with the same status code and message. Any other exception from
				// getResponse, including ServiceFailException, propagates unchanged through the
				// throws clause.
				throw new HttpResponseException(e.getStatusCode(), e.getMessage());
			}
			return response;
		}
	}
	
	/**
	 * The request object is encoded according to connectionType, sent to operationName, and the
	 * reply is decoded into classOfT. The same request class can therefore travel as a JSON body
	 * or as query-style parameters depending on the caller's choice.
	 */
	protected <T> T getResponse(String operationName, Object requestClass,
			Class<T> classOfT, ConnectionType connectionType) throws Exception {
		HttpResponse httpResponse = null;
		
		switch (connectionType) {
		case Post:
			// For Post, the whole request object becomes a JSON string through createRequestRoot.
			String requestJson = createRequestRoot(requestClass);
			
			httpResponse = postString(operationName, requestJson);
			break;
		case Get:
			// Get and Delete both convert the request object into a list of name-value pairs
			// through getRequestParams.
			List<NameValuePair> getParams = getRequestParams(requestClass);
			httpResponse = getString(operationName, getParams);
			break;
		case Delete:
			List<NameValuePair> deleteParams = getRequestParams(requestClass);
			httpResponse = deleteString(operationName, deleteParams);
			break;
		default:
			break;
		}
		
		// the body can only be read once, so it is kept for both logging and parsing
		String responseBody = getResponseBodyString(httpResponse);
		MyLog.i(TAG, responseBody);
		
		// Only 200 OK and 202 Accepted are treated as success. For example, a 201 reply goes to
		// the error branch even though it is also a 2xx code.
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK || httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_ACCEPTED){
			// gson, inherited from AbstractServiceApi, maps the logged body onto classOfT. The
			// caller receives whatever fields match that class.
			return gson.fromJson(responseBody, classOfT);
		} else {
			ServiceFailException serviceError=null;
			try{
				// The error body is parsed straight into the exception type, so the server's error
				// fields end up inside the exception that is thrown. A parse failure is swallowed
				// here.
				serviceError = gson.fromJson(responseBody, ServiceFailException.class);
			}catch(Exception e){
			}
			// A body that is empty or not error JSON still reports the failed status.
			throw serviceError != null ? serviceError : new ServiceFailException();
		}
	}
	
	/**
	 * Sends customer, location, paging and category as GET parameters. API_GET_PRODUCTS is shared
	 * by several calls below, which differ only in their request object or HTTP method.
	 */
	public GetProductsResponse getProductsRequest(String CustomerId,String Latitude,String Longtitude,String Page,String PageSize,String categoryId) throws Exception {
		GetProductsRequest request = new GetProductsRequest(CustomerId, Latitude, Longtitude, Page, PageSize , categoryId);
		GetProductsResponse response = makeWMRequest(Constants.API_GET_PRODUCTS,request, GetProductsResponse.class, ConnectionType.Get);
		
		return response;
	}
	
	/**
	 * Creates a product by POSTing JSON to the same endpoint the product listing reads with GET.
	 * Pictures are uploaded separately through postImage.
	 */
	public PostProductResponse postProduct(String desc,String price,String latitude,String Longitude,String CustomerId,String Categoryid) throws Exception {
		PostProductRequest request = new PostProductRequest(desc, price, latitude, Longitude, CustomerId, Categoryid);
		PostProductResponse response = makeWMRequest(Constants.API_GET_PRODUCTS,request, PostProductResponse.class, ConnectionType.Post);
		
		return response;
	}
	
	/**
	 * Sends one picture as a base64 string tied to productId. The id is an int here, while the
	 * other calls take ids as strings.
	 */
	public PostImageResponse postImage(int productId,String pictureBase64) throws Exception{
		PostImageRequest request = new PostImageRequest(productId, pictureBase64);
		PostImageResponse response = makeWMRequest(Constants.API_IMAGE,request, PostImageResponse.class, ConnectionType.Post);
		
		return response;	
	}
	
	/**
	 * The GCM registration id, OS name and device name are read from the application object at
	 * call time and sent along with the auth token.
	 */
	public LoginResponse postLogin(String authToken) throws Exception {
		String gcmRegistarionId = ShoppyApplication.getInstance().getGCMRegistrationId();
		LoginRequest request = new LoginRequest(authToken,gcmRegistarionId,ShoppyApplication.getInstance().getOSName(),ShoppyApplication.getInstance().getDeviceName());
		LoginResponse response = makeWMRequest(Constants.API_LOGIN,request, LoginResponse.class, ConnectionType.Post);				
		return response;
	}
	
	/**
	 * POSTs a message about a product from FromId to ToId as JSON to the messaging endpoint.
	 */
	public SendMessageResponse sendMessage(String ProductId,String FromId,String ToId,String Text )throws Exception {
		SendMessageRequest request = new SendMessageRequest(ProductId, FromId, ToId, Text);
		SendMessageResponse response = makeWMRequest(Constants.API_SEND_MESSAGE,request, SendMessageResponse.class, ConnectionType.Post);
		
		return response;
	}
	
	/**
	 * Reads one page of a receiver's conversations from the same messaging endpoint as
	 * sendMessage, using GET instead of POST.
	 */
	public GetAllChatResponse getAllChat(String receiverId,String page , String pageSize)throws Exception {
		GetAllChatRequest request = new GetAllChatRequest(receiverId,page,pageSize);
		GetAllChatResponse response = makeWMRequest(Constants.API_SEND_MESSAGE,request, GetAllChatResponse.class, ConnectionType.Get);
		return response;
	}
	
	/**
	 * Looks up a conversation by sender, receiver and product, one page at a time.
	 */
	public GetChatDetailResponse getChatDetail(String senderId,String receiverId,String productId,String page,String pageSize)throws Exception{
		GetChatDetailRequest request= new GetChatDetailRequest(senderId, receiverId, productId, page, pageSize);
		GetChatDetailResponse response = makeWMRequest(Constants.API_SEND_MESSAGE,request, GetChatDetailResponse.class, ConnectionType.Get);
		return response;
	}

	/**
	 * Overload that identifies the conversation by its id alone. It returns the same response type
	 * as the three-party lookup above.
	 */
	public GetChatDetailResponse getChatDetail(String conversationId,String page,String pageSize)throws Exception{
		GetChatDetailWithMessageIdRequest request= new GetChatDetailWithMessageIdRequest(conversationId, page, pageSize);
		GetChatDetailResponse response = makeWMRequest(Constants.API_SEND_MESSAGE,request, GetChatDetailResponse.class, ConnectionType.Get);
		return response;
	}
	
	/**
	 * Reuses GetProductsResponse, so liked products parse into the same shape as the main listing.
	 */
	public GetProductsResponse getUserLikeProductsRequest(String likedCustomerId,String Page,String PageSize) throws Exception {
		GetUserLikeProductsRequest request = new GetUserLikeProductsRequest(likedCustomerId,Page,PageSize);
		GetProductsResponse response = makeWMRequest(Constants.API_GET_PRODUCTS,request, GetProductsResponse.class, ConnectionType.Get);	
		return response;
	}
	
	/**
	 * Lists the products of one customer, paged, through the shared products endpoint.
	 */
	public GetProductsResponse getCustomerProductsRequest(String myCustomerId,String Page,String PageSize) throws Exception {
		GetCustomerProductsRequest request = new GetCustomerProductsRequest(myCustomerId,Page,PageSize);
		GetProductsResponse response = makeWMRequest(Constants.API_GET_PRODUCTS,request, GetProductsResponse.class, ConnectionType.Get);	
		return response;
	}
	
	
	/**
	 * Fetches a product's comments with GET on the same endpoint that sendProductComment POSTs to.
	 */
	public GetProductCommentResponse getProductComment(String productId) throws Exception {
		GetProductCommentRequest request = new GetProductCommentRequest(productId);
		GetProductCommentResponse response = makeWMRequest(Constants.API_SEND_COMMENT,request, GetProductCommentResponse.class, ConnectionType.Get);	
		return response;
	}
	
	/**
	 * Posts a comment as JSON, tied to a customer and a product.
	 */
	public SendProductCommentResponse sendProductComment(String CustomerId,String ProductId,String Text) throws Exception {
		SendProductCommentRequest request = new SendProductCommentRequest(CustomerId,ProductId,Text);
		SendProductCommentResponse response = makeWMRequest(Constants.API_SEND_COMMENT,request, SendProductCommentResponse.class, ConnectionType.Post);	
		return response;
	}
	
	/**
	 * Liking is a POST, while unlikeProduct hits the same endpoint with GET.
	 */
	public LikeProductResponse likeProduct(String CustomerId,String ProductId) throws Exception {
		LikeProductRequest request = new LikeProductRequest(CustomerId, ProductId);
		LikeProductResponse response = makeWMRequest(Constants.API_SEND_LIKE,request, LikeProductResponse.class, ConnectionType.Post);		
		return response;
	}
	
	/**
	 * Takes the same customer and product pair as likeProduct, sent as GET parameters.
	 */
	public UnlikeProductResponse unlikeProduct(String CustomerId,String ProductId) throws Exception {
		UnlikeProductRequest request = new UnlikeProductRequest(CustomerId, ProductId);
		UnlikeProductResponse response = makeWMRequest(Constants.API_SEND_LIKE,request, UnlikeProductResponse.class, ConnectionType.Get);		
		return response;	
	}
	
	/**
	 * Sent as a GET to the products endpoint with the id as a parameter.
	 */
	public DeleteProductResponse deleteProduct(String id) throws Exception {
	 	DeleteProductRequest request = new DeleteProductRequest(id);
		DeleteProductResponse response = makeWMRequest(Constants.API_GET_PRODUCTS,request, DeleteProductResponse.class, ConnectionType.Get);		
	 	return response;
	}

	/**
	 * Like deleteProduct, this is a GET to the products endpoint; only the request class differs.
	 */
	public MarkAsSoldProductResponse markAsSoldProduct(String id) throws Exception {
		MarkAsSoldProductRequest request = new MarkAsSoldProductRequest(id);
		MarkAsSoldProductResponse response = makeWMRequest(Constants.API_GET_PRODUCTS,request, MarkAsSoldProductResponse.class, ConnectionType.Get);		
	 	return response;
	}
	
	/**
	 * The request is built with no arguments and sent as a GET to the login endpoint.
	 */
	public LogoutResponse postLogout()throws Exception{
		LogoutRequest request = new LogoutRequest();
		LogoutResponse response = makeWMRequest(Constants.API_LOGIN,request, LogoutResponse.class, ConnectionType.Get);				
		return response;
	}
	
	/**
	 * Also a GET with an argument-less request to the login endpoint; it differs from postLogout
	 * only in its request and response classes.
	 */
	public SendPushResponse sendPush()throws Exception{
		SendPushRequest request = new SendPushRequest();
		SendPushResponse response = makeWMRequest(Constants.API_LOGIN,request, SendPushResponse.class, ConnectionType.Get);				
		return response;
	}
	
	/**
	 * Results come back as GetProductsResponse, so search hits parse like the regular product
	 * listing.
	 */
	public GetProductsResponse searchText(String customerId,String searchText,String latitude,String longtitude,String page,String pageSize)throws Exception{
		SearchRequest request = new SearchRequest(customerId,searchText,latitude,longtitude,page,pageSize);
		GetProductsResponse response = makeWMRequest(Constants.API_GET_PRODUCTS, request, GetProductsResponse.class, ConnectionType.Get);
		return response;
	}
	
	/**
	 * The reply arrives wrapped in CustomerSearchParentResponse, and only its data part is
	 * returned to the caller.
	 */
	public CustomerSearchResponse getCustomerSearch(String customerId,String searchText,String page,String pageSize)throws Exception{
		CustomerSearchRequest request = new CustomerSearchRequest(customerId, searchText, page, pageSize);
		CustomerSearchParentResponse response = makeWMRequest(Constants.API_CUSTOMER, request, CustomerSearchParentResponse.class, ConnectionType.Get);
		
		return response.getData();
		
	}
	
	/**
	 * Fetches one product by id through the shared products endpoint.
	 */
	public GetSingleProductResponse getSingleProduct(String id) throws Exception {
		GetSingleProductRequest request = new GetSingleProductRequest(id);
		GetSingleProductResponse response = makeWMRequest(Constants.API_GET_PRODUCTS,request, GetSingleProductResponse.class, ConnectionType.Get);
		return response;
	}
	
	/**
	 * Marks a message as read with a GET on the messaging endpoint.
	 */
	public MessageReadResponse readMessage(String id) throws Exception{
		MessageReadRequest request = new MessageReadRequest(id);
		MessageReadResponse response = makeWMRequest(Constants.API_SEND_MESSAGE,request, MessageReadResponse.class, ConnectionType.Get);
		return response;
	}
	
	/**
	 * Reports a product by id with a GET on the products endpoint.
	 */
	public ReportProductResponse reportProduct(String id) throws Exception {
		ReportProductRequest request = new ReportProductRequest(id);
		ReportProductResponse response = makeWMRequest(Constants.API_GET_PRODUCTS,request, ReportProductResponse.class, ConnectionType.Get);
		
		return response;
	}
	
	/**
	 * Resolves the conversation id for a pair of users and a product. That id can then be passed
	 * to the single-id getChatDetail overload.
	 */
	public GetConversationIdResponse getConversationId(String toId,String fromId,String productId) throws Exception{
		GetConversationIdRequest request = new GetConversationIdRequest(toId,fromId,productId);
		GetConversationIdResponse response = makeWMRequest(Constants.API_SEND_MESSAGE, request, GetConversationIdResponse.class, ConnectionType.Get);
		return response;
	}
	
	public GetNotificationsResponse getNotifications() throws Exception{
		String customerId="";
		
		// The customer id is taken from the signed-in user's data. When no user is authenticated,
		// the request is still sent with an empty customer id.
		if(ShoppyApplication.getInstance().getUserState().isUserAuthenticated()){
			customerId = ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId();
		}
		
		GetNotificationsRequest request = new GetNotificationsRequest(customerId);
		GetNotificationsResponse response = makeWMRequest(Constants.API_PUSH_NOTIFICATION, request, GetNotificationsResponse.class, ConnectionType.Get);
		
		return response;
	}

	/**
	 * Marks one notification as read through the same endpoint that getNotifications reads from.
	 */
	public ReadNotificationResponse readNotification(String id) throws Exception{
		ReadNotificationRequest request = new ReadNotificationRequest(id);
		ReadNotificationResponse response = makeWMRequest(Constants.API_PUSH_NOTIFICATION, request, ReadNotificationResponse.class, ConnectionType.Get);
		return response;
	}
	
}
