/*
 * Shows one product: an AsyncTask loads it by id, and on success initializeScreen builds a list
 * header and the rest of the screen. The header holds an image pager, the price, the description
 * with clickable hashtags, a static map image and a like button. Below it sit a list of comments,
 * the owner's name and picture, and a buy button. Like, comment, buy, share, mark-as-sold, delete
 * and report each run their own AsyncTask against ServiceApi. Most of these tasks set the shared
 * currentActiveService marker while running, and taps that check it are ignored while another
 * request is in flight. Actions that need an account open a login popup first and continue from
 * its success callback. The product field and the view fields stay null until the first load
 * succeeds, and the handlers and tasks depend on them.
 */
package com.android.shoppy.view.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.shoppy.R;
import com.android.shoppy.ShoppyApplication;
import com.android.shoppy.helpers.CustomClickableSpan;
import com.android.shoppy.helpers.PublicMethods;
import com.android.shoppy.helpers.adapters.ProductDetailListAdapter;
import com.android.shoppy.helpers.adapters.ProductDetailPagerFragment;
import com.android.shoppy.helpers.enums.PopUpEnums;
import com.android.shoppy.helpers.interfaces.LoginResultListener;
import com.android.shoppy.helpers.interfaces.NavigationButtonsClickListener;
import com.android.shoppy.helpers.listeners.FacebookShareCallback;
import com.android.shoppy.helpers.settings.FacebookShareData;
import com.android.shoppy.helpers.settings.ImageOptions;
import com.android.shoppy.service.ServiceApi;
import com.android.shoppy.service.call.Chat;
import com.android.shoppy.service.call.Comment;
import com.android.shoppy.service.call.DeleteProductResponse;
import com.android.shoppy.service.call.GetConversationIdResponse;
import com.android.shoppy.service.call.GetProductCommentResponse;
import com.android.shoppy.service.call.GetSingleProductResponse;
import com.android.shoppy.service.call.LikeProductResponse;
import com.android.shoppy.service.call.MarkAsSoldProductResponse;
import com.android.shoppy.service.call.Product;
import com.android.shoppy.service.call.ReportProductResponse;
import com.android.shoppy.service.call.SendProductCommentResponse;
import com.android.shoppy.service.call.UnlikeProductResponse;
import com.android.shoppy.view.activity.MainView;
import com.android.shoppy.view.base.BaseFragment;
import com.android.shoppy.view.component.BottonAlignedPopUp;
import com.android.shoppy.view.component.CustomAnimatedPopUp;
import com.android.shoppy.view.component.CustomEdittextWithClearButton;
import com.android.shoppy.view.component.CustomNavigationBar;
import com.android.shoppy.view.component.CustomProgressBar;
import com.android.shoppy.view.component.CustomTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Implements OnMapReadyCallback so it can be handed to a Google map. The shown screen itself draws
 * its map as a static image loaded into an ImageView.
 */
public class ProductDetailFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Codes stored in currentActiveService. SERVICE_AVAILABLE means no guarded request is running,
     * and each other code names the request in flight. They are only compared for equality, so
     * their exact values do not matter as long as they are distinct.
     */
    private static final int SERVICE_AVAILABLE = 1000;
    private static final int SEND_COMMENT_SERVICE = 1001;
    private static final int LIKE_PRODUCT_SERVICE = 1002;
    private static final int UNLIKE_PRODUCT_SERVICE = 1003;
    private static final int DELETE_PRODUCT_SERVICE = 1004;
    private static final int MARK_AS_SOLD_PRODUCT_SERVICE = 1005;
    private static final int GET_CONVERSATION_ID_SERVICE = 1006;

    /**
     * Read only by GetSingleProductTask, so setProductId has to be called before the fragment is
     * created.
     */
    private String productId;

    /**
     * Null until GetSingleProductTask delivers a response. After that the click handlers and tasks
     * all share this one instance. likeAction, unLikeAction and MarkAsSoldProductTask change it in
     * place.
     */
    private Product product;

    private ViewPager productImagePager;
    private ListView productDetailList;
    private TextView productPrize;
    private TextView productTags;
    private ImageView mapView;
    private TextView sendCommentButton;
    private CustomEdittextWithClearButton sendMessageRelativeLayout;
    private ImageView likeButton;
    private TextView likeCount;
    /**
     * Local copy of the liked state that decides whether a tap likes or unlikes. It is kept equal
     * to product.isLiked() by likeAction and unLikeAction.
     */
    private boolean isLiked = false;
    private TextView noCommentText;
    private TextView sendMessageText;
    /**
     * Busy marker shared by the like, unlike, comment, conversation, delete and mark-as-sold
     * tasks. Each sets it in onPreExecute and puts it back to SERVICE_AVAILABLE in onPostExecute.
     * The report and comment-loading tasks do not touch it.
     */
    private int currentActiveService = SERVICE_AVAILABLE;
    /**
     * True only while a logged-in user's customer id equals the product's customer id. It is
     * recomputed by checkIsOwnProduct after each login.
     */
    private boolean isOwnProduct = false;

    //customer info
    private ImageView ownerImage;
    private CustomTextView ownerName;

    //header view
    private View headerView;

    /**
     * Created in initializeScreen, then replaced by a fresh adapter when GetProductCommentTask
     * returns. SendProductCommentTask appends to whichever instance is current.
     */
    private ProductDetailListAdapter productDetailListAdapter;

    /**
     * Taken from the host activity in fragmentCreated and used to inflate the list header.
     */
    private LayoutInflater inflater;

    /**
     * Must be called before the fragment is shown, because fragmentCreated starts the load with
     * this id at once.
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Layout resource for this screen, returned to BaseFragment.
     */
    @Override
    protected int setResourceID() {
        return R.layout.product_detail_view;
    }

    /**
     * Only stores the inflater and starts the load. The rest of the UI is built later in
     * initializeScreen, once the product has arrived.
     */
    @Override
    protected void fragmentCreated(Bundle savedInstanceState) {
        inflater = getBaseActivity().getLayoutInflater();
        // GetSingleProductTask calls initializeScreen when it succeeds, so no view field is set
        // before its response.
        new GetSingleProductTask().execute();
    }

    /**
     * Runs once, after the product has loaded. It needs both product and getView() to be non-null.
     * It wires the views, sets the initial like, price, tag and ownership state, attaches the
     * pager and list adapters, and finally starts the comment download.
     */
    private void initializeScreen(){

        //initialize elements
        productDetailList = (ListView) getView().findViewById(R.id.productDetailList);
        // Inflated without a parent because the ListView attaches it itself through addHeaderView
        // further down.
        headerView = inflater.inflate(R.layout.product_detail_header_view,null);

        // Pager, price, tags, map, like button and like count live in the header, so they are
        // looked up in headerView. The comment field, buy button, owner views and empty-comments
        // text are looked up in the fragment's own view.
        productImagePager = (ViewPager) headerView.findViewById(R.id.productImagePager);
        productPrize = (CustomTextView) headerView.findViewById(R.id.productPrize);
        productTags = (CustomTextView)headerView.findViewById(R.id.productTags);
        mapView = (ImageView) headerView.findViewById(R.id.mapView);
        sendMessageText = (TextView) getView().findViewById(R.id.sendMessageText);
        sendCommentButton = (TextView) getView().findViewById(R.id.sendButton);
        sendMessageRelativeLayout = (CustomEdittextWithClearButton) getView().findViewById(R.id.sendMessageRelativeLayout);
        likeButton = (ImageView) headerView.findViewById(R.id.likeButton);
        likeCount = (TextView) headerView.findViewById(R.id.likeCount);
        ownerName = (CustomTextView) getView().findViewById(R.id.ownerName);
        ownerImage  = (ImageView) getView().findViewById(R.id.ownerImage);
        noCommentText  = (TextView) getView().findViewById(R.id.noCommentText);

        // The watcher enables or disables the send button as the field changes, so it must be
        // attached before the user can type.
        sendMessageRelativeLayout.getEdittext().setHint(getString(R.string.enter_comment));
        sendMessageRelativeLayout.getEdittext().addTextChangedListener(textWatcher);

        // Starts loading the static map image into mapView. Tapping that image opens a dialog
        // built from the same coordinates.
        setMapView();

        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getBaseActivity().getSupportFragmentManager();
                MapDialogFragment mapDialogFragment = new MapDialogFragment();
                // Reads the coordinates at tap time from the product loaded earlier.
                mapDialogFragment.setLocation(product.getLatitude(), product.getLongitude());
                // Retaining the instance keeps the dialog fragment alive across configuration
                // changes such as rotation.
                mapDialogFragment.setRetainInstance(true);
                mapDialogFragment.show(fm, "mapDialogFragment");
            }
        });

        // Sets isOwnProduct and the buy button state. It depends on sendMessageText having been
        // found above.
        checkIsOwnProduct();

        //set product owner info
        ImageLoader.getInstance().displayImage(product.getCustomerImage(), ownerImage, ImageOptions.getDisplayOptions());
        ownerName.setText(product.getCustomerName() + " " + product.getCustomerSurname());

        ownerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in owner is sent to their own profile through MainView; everyone else,
                // including guests, gets OthersProfilePage for this product's seller. The cast
                // assumes the host activity is a MainView.
                if (ShoppyApplication.getInstance().getUserState().isUserAuthenticated()) {
                    if (!ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId().equals(product.getCustomerId())) {
                        OthersProfilePage othersProfilePage = new OthersProfilePage();
                        othersProfilePage.setProduct(product);
                        getBaseActivity().startFragment(othersProfilePage, false, true);
                    } else {
                        ((MainView)getBaseActivity()).openProfileFragment();
                    }
                } else {
                    OthersProfilePage othersProfilePage = new OthersProfilePage();
                    othersProfilePage.setProduct(product);
                    getBaseActivity().startFragment(othersProfilePage, false, true);
                }
            }
        });

        // Same routing as the owner picture, so tapping the name and tapping the picture behave
        // the same.
        ownerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShoppyApplication.getInstance().getUserState().isUserAuthenticated()) {
                    if (!ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId().equals(product.getCustomerId())) {
                        OthersProfilePage othersProfilePage = new OthersProfilePage();
                        othersProfilePage.setProduct(product);
                        getBaseActivity().startFragment(othersProfilePage, false, true);
                    } else {
                        ((MainView)getBaseActivity()).openProfileFragment();
                    }
                } else {
                    OthersProfilePage othersProfilePage = new OthersProfilePage();
                    othersProfilePage.setProduct(product);
                    getBaseActivity().startFragment(othersProfilePage, false, true);
                }
            }
        });

        // Only the liked case is set here. Otherwise the button keeps the icon given in the layout
        // and isLiked stays false.
        if (product.isLiked()) {
            isLiked = true;
            likeButton.setImageResource(R.drawable.like_icon_a);
        }

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShoppyApplication.getInstance().getUserState().isUserAuthenticated()) {
                    // A tap while another guarded request runs is dropped. execute() runs
                    // onPreExecute on this thread before returning, so the marker is already set
                    // when the next tap arrives.
                    if (currentActiveService == SERVICE_AVAILABLE) {
                        if (isLiked) {
                            // The UI is updated before the request goes out. If the request fails,
                            // the task calls the opposite action to undo the change.
                            unLikeAction();
                            new UnLikeProductTask().execute();
                        } else {
                            likeAction();
                            new LikeProductTask().execute();
                        }
                    }
                    return;
                } else {
                    //show login dialog
                    final CustomAnimatedPopUp loginDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.Login);
                    // After a successful login, ownership is recomputed and a like is always sent,
                    // whatever isLiked holds. This path does not check currentActiveService.
                    loginDialog.initLoginDialog(new LoginResultListener() {
                        @Override
                        public void onSuccess() {
                            checkIsOwnProduct();
                            new LikeProductTask().execute();
                            likeAction();
                        }

                        @Override
                        public void onFailed() {
                            showErrorDialog(getString(R.string.unable_to_login));
                        }
                    }, getBaseActivity());
                    loginDialog.show();
                }
            }
        });

        // Drops the trailing ".0" that string concatenation adds to a whole-number price. For
        // example, a price printed as "150.0" is shown as "150 TL", and "100.05" stays as it is.
        String price = ("" + product.getPrice()).replaceAll("\\.0$", "");
        // Overwritten with the sold text just below when the product is already sold.
        productPrize.setText(price + " TL");

        if (product.isSold())
            productPrize.setText(getString(R.string.sold));

        // Fills productTags from the description. A null or empty description leaves that view as
        // the layout defines it.
        parseHashKeys();
        likeCount.setText(product.getLikeCount());

        // The image pages are fragments inside this fragment, so they go through the child
        // fragment manager.
        ProductDetailPagerAdapter productDetailPagerAdapter = new ProductDetailPagerAdapter(getChildFragmentManager(), product);
        productImagePager.setAdapter(productDetailPagerAdapter);
        CirclePageIndicator titleIndicator = (CirclePageIndicator) headerView.findViewById(R.id.pagerIndicator);
        // The indicator shows one dot per pager page, which is one dot even when the product has
        // no images.
        titleIndicator.setViewPager(productImagePager);

        // The header is added before setAdapter is called. Older Android versions throw if
        // addHeaderView comes after setAdapter.
        productDetailList.addHeaderView(headerView);
        // Starts empty; GetProductCommentTask fills the list by installing a new adapter.
        productDetailListAdapter = new ProductDetailListAdapter(getBaseActivity());
        productDetailList.setAdapter(productDetailListAdapter);

        // Started last, because its result goes into productDetailList and noCommentText, which
        // are ready by now.
        new GetProductCommentTask().execute();
    }

    /**
     * Puts one marker titled "Marker" at the product's coordinates. It needs product to be loaded
     * already.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Add a marker at the product location
        LatLng productLocation = new LatLng(product.getLatitude(), product.getLongitude());
        googleMap.addMarker(new MarkerOptions().position(productLocation).title("Marker"));
    }

    /**
     * Only afterTextChanged does any work. It keeps the send button's color and click handler in
     * step with whether the comment field holds text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field itself instead of s; both hold the same text here.
            String text = sendMessageRelativeLayout.getEdittext().getText().toString();
            if (text.length() > 0) {
                sendCommentButton.setTextColor(getResources().getColor(R.color.send_button_a));
                // A new listener is set on every keystroke while the text is non-empty. Only the
                // latest one stays attached.
                SendClickListener sendClickListener = new SendClickListener();
                sendCommentButton.setOnClickListener(sendClickListener);
            } else {
                sendCommentButton.setTextColor(getResources().getColor(R.color.send_button_p));
                // With no listener attached, tapping the grey button does nothing.
                sendCommentButton.setOnClickListener(null);
            }
        }
    };

    /**
     * Sends the typed comment once the busy marker is free and the field is non-empty. A guest is
     * asked to log in first.
     */
    private class SendClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //send comment to api
            if (currentActiveService == SERVICE_AVAILABLE) {
                // Checked again because the field can be emptied between the watcher attaching
                // this listener and the tap.
                if (sendMessageRelativeLayout.getEdittext().getText().toString().length() > 0) {
                    if (ShoppyApplication.getInstance().getUserState().isUserAuthenticated()) {
                        new SendProductCommentTask().execute();
                    } else {
                        //show login dialog
                        final CustomAnimatedPopUp loginDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.Login);
                        // After login, ownership and the buy button are refreshed, then the
                        // comment is sent. This path does not check currentActiveService.
                        loginDialog.initLoginDialog(new LoginResultListener() {
                            @Override
                            public void onSuccess() {
                                checkIsOwnProduct();
                                new SendProductCommentTask().execute();
                            }

                            @Override
                            public void onFailed() {
                                showErrorDialog(getString(R.string.unable_to_login));
                            }
                        }, getBaseActivity());
                        loginDialog.show();
                    }
                }
            }
            return;
        }
    };

    /**
     * Sends the first image, the description, a fixed caption, the price followed by " TL" and a
     * profile address built from the seller's customer id to MainView's share flow. The price here
     * skips the trailing-".0" trimming used for the label, so a price of 150.0 is sent as "150.0
     * TL".
     */
    private void shareOnFacebook() {
        // Uses the first product image, or none when the product has no images.
        FacebookShareData data = new FacebookShareData(product.getImages() == null || product.getImages().isEmpty() ? null : product.getImages().get(0), product.getDescription(), getString(R.string.facebook_commercial), product.getPrice() + " TL", "www.shop.example/u/" + product.getCustomerId());
        ((MainView) getBaseActivity()).shareOnFacebook(new FacebookShareCallback() {
            @Override
            public void onSuccess() {
                showSuccessDialog(getString(R.string.product_shared_on_facebook),false);
            }

            @Override
            public void onError() {
                showErrorDialog(getString(R.string.product_could_not_share));
            }
        },data);
    }

    /**
     * The navigation bar comes from the activity, so its icons and listeners are set again on
     * every onResume.
     */
    private void initializeTabBar() {
        CustomNavigationBar navigationBar = getBaseActivity().getNavigationBarInstance();
        navigationBar.setNavigationBarLeftButtonImage(R.drawable.navigation_bar_back_icon);
        navigationBar.setNavigationBarRightButtonImage(R.drawable.navigation_bar_product_detail_options);
        navigationBar.setRightNavigationButtonsClickListener(new NavigationButtonsClickListener() {
            @Override
            public void onButtonClick() {
                //show options popup
                if (isOwnProduct) {
                    if (product.isSold()) {
                        openOwnOptionsWithoutMarkAsSold();
                    } else {
                        openOwnOptions();
                    }
                } else {
                    openOtherOptions();
                }
            }
        });
        navigationBar.setLeftNavigationButtonsClickListener(new NavigationButtonsClickListener() {
            @Override
            public void onButtonClick() {
                // Hands the left button to the activity's back handling.
                getBaseActivity().onBackPressed();
            }
        });
    }

    /**
     * Compares the logged-in user's customer id with the product's. Without a login the product
     * never counts as the user's own. It always ends by refreshing the buy button, so every caller
     * keeps the two in step.
     */
    private void checkIsOwnProduct() {
        if (ShoppyApplication.getInstance().getUserState().isUserAuthenticated()) {
            if (ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId().equals(product.getCustomerId())) {
                isOwnProduct = true;
            } else {
                isOwnProduct = false;
            }
        } else {
            isOwnProduct = false;
        }
        initSendButtonState();
    }

    /**
     * Hides the buy button for the owner and for sold products. Otherwise it styles the button and
     * sets its click handler, which leads to the seller conversation.
     */
    private void initSendButtonState() {
        if (isOwnProduct) {
            sendMessageText.setVisibility(View.GONE);
        } else {
            if (product.isSold()) {
                sendMessageText.setVisibility(View.GONE);
            } else {
                sendMessageText.setText(getString(R.string.buy_now));
                sendMessageText.setBackgroundResource(R.drawable.rounded_corner_buy_button);
                sendMessageText.setTextColor(getResources().getColor(R.color.white));
                sendMessageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ShoppyApplication.getInstance().getUserState().isUserAuthenticated()) {
                            //open message screen
                            if (currentActiveService == SERVICE_AVAILABLE) {
                                // A tap while a guarded request is running is ignored.
                                new GetConversationIdTask().execute();
                            }
                        } else {
                            //show login dialog
                            final CustomAnimatedPopUp loginDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.Login);
                            loginDialog.initLoginDialog(new LoginResultListener() {
                                @Override
                                public void onSuccess() {
                                    // The new login may turn out to be the owner's. In that case
                                    // checkIsOwnProduct hides the button and no conversation is
                                    // opened.
                                    checkIsOwnProduct();
                                    if (!isOwnProduct) {
                                        if (currentActiveService == SERVICE_AVAILABLE) {
                                            new GetConversationIdTask().execute();
                                        }
                                    }
                                }

                                @Override
                                public void onFailed() {
                                    showErrorDialog(getString(R.string.unable_to_login));
                                }
                            }, getBaseActivity());
                            loginDialog.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Owner menu for an unsold product with three actions: share, mark as sold (after a yes/no
     * confirmation) and delete (after a yes/no confirmation).
     */
    private void openOwnOptions() {
        //show own product options
        final BottonAlignedPopUp bottonAlignedPopUp = new BottonAlignedPopUp(getBaseActivity());
        bottonAlignedPopUp.initProductDetailOwnOptions(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //share on facebook
                bottonAlignedPopUp.dismiss();
                // A logged-in user gets the share only when no request is running. If one is
                // running, the popup just closes. A guest is asked to log in first.
                if (ShoppyApplication.getInstance().getUserState().isUserAuthenticated() && currentActiveService == SERVICE_AVAILABLE) {
                    shareOnFacebook();
                } else if (!ShoppyApplication.getInstance().getUserState().isUserAuthenticated()) {
                    //show login dialog
                    final CustomAnimatedPopUp loginDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.Login);
                    loginDialog.initLoginDialog(new LoginResultListener() {
                        @Override
                        public void onSuccess() {
                            shareOnFacebook();
                        }

                        @Override
                        public void onFailed() {
                            showErrorDialog(getString(R.string.unable_to_login));
                        }
                    }, getBaseActivity());
                    loginDialog.show();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //mark as sold
                if (currentActiveService == SERVICE_AVAILABLE) {
                    // The popup is closed only when idle. While busy the tap is ignored and the
                    // menu stays open.
                    bottonAlignedPopUp.dismiss();
                    final CustomAnimatedPopUp markAsSoldDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.YesNo);
                    // The first listener is the yes action, which sends the request; the second
                    // only closes the dialog.
                    markAsSoldDialog.initYesNoDialog(getString(R.string.mark_as_sold), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markAsSoldDialog.dismiss();
                            ///send service
                            new MarkAsSoldProductTask().execute();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            markAsSoldDialog.dismiss();
                        }
                    });
                    markAsSoldDialog.show();
                }

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //remove product
                if (currentActiveService == SERVICE_AVAILABLE) {
                    bottonAlignedPopUp.dismiss();
                    final CustomAnimatedPopUp deleteDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.YesNo);
                    // Confirmed delete runs DeleteProductTask, whose success popup leaves the
                    // screen when it is closed.
                    deleteDialog.initYesNoDialog(getString(R.string.sure_to_remove), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                            ///send service
                            new DeleteProductTask().execute();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                        }
                    });
                    deleteDialog.show();
                }
            }
        });
        bottonAlignedPopUp.show();
    }

    /**
     * Owner menu for a sold product: the same share and delete handlers as openOwnOptions, minus
     * mark as sold.
     */
    private void openOwnOptionsWithoutMarkAsSold() {
        //show own product options
        final BottonAlignedPopUp bottonAlignedPopUp = new BottonAlignedPopUp(getBaseActivity());
        bottonAlignedPopUp.initProductDetailOwnWithoutMarkAsSoldOptions(new View.OnClickListener() {
                                                               @Override
                                                               public void onClick(View v) {
                                                                   //share on facebook
                                                                   bottonAlignedPopUp.dismiss();
                                                                   if (ShoppyApplication.getInstance().getUserState().isUserAuthenticated() && currentActiveService == SERVICE_AVAILABLE) {
                                                                       shareOnFacebook();
                                                                   } else if (!ShoppyApplication.getInstance().getUserState().isUserAuthenticated()) {
                                                                       //show login dialog
                                                                       final CustomAnimatedPopUp loginDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.Login);
                                                                       loginDialog.initLoginDialog(new LoginResultListener() {
                                                                           @Override
                                                                           public void onSuccess() {
                                                                               shareOnFacebook();
                                                                           }

                                                                           @Override
                                                                           public void onFailed() {
                                                                               showErrorDialog(getString(R.string.unable_to_login));

                                                                           }
                                                                       }, getBaseActivity());
                                                                       loginDialog.show();
                                                                   }
                                                               }
                                                           }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //remove product
                if (currentActiveService == SERVICE_AVAILABLE) {
                    bottonAlignedPopUp.dismiss();
                    final CustomAnimatedPopUp deleteDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.YesNo);
                    deleteDialog.initYesNoDialog(getString(R.string.sure_to_remove), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                            ///send service
                            new DeleteProductTask().execute();

                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                        }
                    });
                    deleteDialog.show();
                }
            }
        });
        bottonAlignedPopUp.show();
    }

    /**
     * Menu for someone else's product: share and report, both needing a login first.
     */
    private void openOtherOptions() {
        //show options popup
        final BottonAlignedPopUp bottonAlignedPopUp = new BottonAlignedPopUp(getBaseActivity());
        bottonAlignedPopUp.initProductDetailOtherOptions(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //share on facebook
                bottonAlignedPopUp.dismiss();
                if (ShoppyApplication.getInstance().getUserState().isUserAuthenticated() && currentActiveService == SERVICE_AVAILABLE) {
                    shareOnFacebook();
                } else if (!ShoppyApplication.getInstance().getUserState().isUserAuthenticated()) {
                    //show login dialog
                    final CustomAnimatedPopUp loginDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.Login);
                    loginDialog.initLoginDialog(new LoginResultListener() {
                        @Override
                        public void onSuccess() {
                            shareOnFacebook();
                        }

                        @Override
                        public void onFailed() {
                            showErrorDialog(getString(R.string.unable_to_login));
                        }
                    }, getBaseActivity());
                    loginDialog.show();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed before the checks, so a logged-in user tapping during a running request
                // sees the menu close and nothing else.
                bottonAlignedPopUp.dismiss();
                //report product
                if (ShoppyApplication.getInstance().getUserState().isUserAuthenticated() && currentActiveService == SERVICE_AVAILABLE) {
                    reportProduct();
                } else if (!ShoppyApplication.getInstance().getUserState().isUserAuthenticated()) {
                    //show login dialog
                    final CustomAnimatedPopUp loginDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.Login);
                    loginDialog.initLoginDialog(new LoginResultListener() {
                        @Override
                        public void onSuccess() {
                            reportProduct();
                        }

                        @Override
                        public void onFailed() {
                            showErrorDialog(getString(R.string.unable_to_login));
                        }
                    }, getBaseActivity());
                    loginDialog.show();
                }
            }
        });
        bottonAlignedPopUp.show();
    }

    /**
     * Asks for confirmation, then sends the product id as a string to ReportProductTask.
     */
    private void reportProduct() {
        //show report dialog
        final CustomAnimatedPopUp reportDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.YesNo);
        reportDialog.initYesNoDialog(getString(R.string.inappropriate_content), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
                //report product
                new ReportProductTask("" + product.getId()).execute();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
            }
        });
        reportDialog.show();
    }

    /**
     * Opens the chat with this product's seller. The first image goes into the chat data as in the
     * existing comment below.
     */
    private void openMessageFragment(String conversationId){
        Chat chatData = new Chat();
        chatData.setToId(product.getCustomerId());
        chatData.setToName(product.getCustomerName());
        chatData.setToSurName(product.getCustomerSurname());
        chatData.setProductId(product.getId() + "");
        // The chat header uses the first product image, or none when the product has no images.
        chatData.setProductImage(product.getImages() == null || product.getImages().isEmpty() ? null : product.getImages().get(0));
        chatData.setToImage(product.getCustomerImage());
        // May be null when GetConversationIdTask got no conversation id; that null is passed on to
        // MessageFragment as it is.
        chatData.setConversationId(conversationId);
        MessageFragment messageFragment = new MessageFragment();
        messageFragment.setChatData(chatData);
        getBaseActivity().startFragment(messageFragment, false , true);
    }

    /**
     * Plain message popup that only closes itself; it is used for failed requests and failed
     * logins.
     */
    private void showErrorDialog(String message){
        final CustomAnimatedPopUp errorDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.ErrorMessage);
        errorDialog.initErrorMessage(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
        errorDialog.show();
    }

    /**
     * Success popup set up through the same initErrorMessage call as the error popup.
     */
    private void showSuccessDialog(String message , final boolean back){
        final CustomAnimatedPopUp successDialog = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(), PopUpEnums.SuccessMessage);
        successDialog.initErrorMessage(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successDialog.dismiss();
                // With back set, closing the popup also leaves this screen. Deleting a product
                // uses this.
                if(back)
                    getBaseActivity().onBackPressed();
            }
        });
        successDialog.show();
    }

    /**
     * Both BaseFragment hooks are left empty on this screen.
     */
    @Override
    protected void onResumeFragment() {

    }

    @Override
    protected void onFragmentBeingDestroed() {

    }

    /**
     * Re-installs this screen's navigation bar buttons each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        initializeTabBar();
    }

    /**
     * Initial load. It shows a progress dialog, fetches the product by productId and, on success,
     * stores it and builds the screen.
     */
    private class GetSingleProductTask extends AsyncTask<Void,Void,Object>{

        @Override
        protected void onPreExecute() {
            CustomProgressBar.showDialog(getBaseActivity());
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try{
                Object o = ServiceApi.getInstance().getSingleProduct(productId);
                // The response is held for 300 ms before being handed back, so the progress dialog
                // stays up at least that much longer.
                Thread.sleep(300);
                return o;
            }catch (Exception e){
                // Any failure, including an interrupted sleep, is returned as the result so
                // onPostExecute can tell it apart on the UI thread.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            // Results that arrive after the fragment is no longer visible are dropped, so no views
            // are touched. The progress dialog is dismissed either way.
            CustomProgressBar.dismissDialog();
            if (isFragmentVisible) {
                if (o instanceof Exception) {
                    // Closing this popup also leaves the screen, because without the product there
                    // is nothing to show.
                    final CustomAnimatedPopUp errorPopUp = CustomAnimatedPopUp.createCustomAnimatedPopup(getBaseActivity(),PopUpEnums.ErrorMessage);
                    errorPopUp.initErrorMessage(getString(R.string.an_error_occured), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorPopUp.dismiss();
                            getBaseActivity().onBackPressed();
                        }
                    });
                    errorPopUp.show();
                } else if (o instanceof GetSingleProductResponse) {
                    GetSingleProductResponse response = (GetSingleProductResponse) o;
                    // Must be set before initializeScreen, which reads it throughout.
                    product = response.getData();
                    initializeScreen();
                }
            }
        }
    }

    /**
     * Switches the UI and the shared product to liked and adds one to its like count. unLikeAction
     * is the exact reverse.
     */
    private void likeAction(){
        likeButton.setImageResource(R.drawable.like_icon_a);
        isLiked = true;
        product.increaseLikeCount();
        likeCount.setText(product.getLikeCount());
        product.setLiked(true);
    }

    /**
     * Switches to not liked and takes one off the count. LikeProductTask also calls it to undo a
     * failed like.
     */
    private void unLikeAction(){
        likeButton.setImageResource(R.drawable.like_icon_p);
        isLiked = false;
        product.decreaseLikeCount();
        likeCount.setText(product.getLikeCount());
        product.setLiked(false);
    }

    /**
     * Sends a like for the logged-in user. The caller has already updated the UI, so this task
     * only reverts on failure.
     */
    private class LikeProductTask extends AsyncTask<Void,Void,Object>{

        @Override
        protected void onPreExecute() {
            // Set here so that like and unlike taps are ignored until the response arrives.
            currentActiveService = LIKE_PRODUCT_SERVICE;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try{
                // Reads the customer id from the user state, so a user must be logged in by the
                // time the task starts.
                return ServiceApi.getInstance().likeProduct(ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId(),product.getId() + "");
            }catch(Exception e){
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            // The marker is freed first, so the screen accepts new actions even when the request
            // failed.
            currentActiveService = SERVICE_AVAILABLE;
            if(o instanceof Exception){
                showErrorDialog(getString(R.string.an_error_occured_try_again));
                // Undoes the optimistic like: one is taken off the count and the icon goes back to
                // not liked.
                unLikeAction();
            }else if(o instanceof  LikeProductResponse){
                //success
            }
        }
    }

    /**
     * Sends an unlike for the logged-in user. On failure it restores the liked state with
     * likeAction.
     */
    private class UnLikeProductTask extends AsyncTask<Void,Void,Object>{

        @Override
        protected void onPreExecute() {
            currentActiveService = UNLIKE_PRODUCT_SERVICE;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try{
                return ServiceApi.getInstance().unlikeProduct(ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId(),product.getId() + "");
            }catch(Exception e){
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            currentActiveService = SERVICE_AVAILABLE;
            if(o instanceof Exception){
                showErrorDialog(getString(R.string.an_error_occured_try_again));
                // Restores the state from before the tap, adding back the one that unLikeAction
                // took off.
                likeAction();
            }else if(o instanceof UnlikeProductResponse){
                //success
            }
        }
    }

    /**
     * Posts the typed comment. On success it adds a local copy to the list and clears the field,
     * but only while the fragment is visible.
     */
    private class SendProductCommentTask extends AsyncTask<Void,Void,Object>{

        @Override
        protected void onPreExecute() {
            currentActiveService = SEND_COMMENT_SERVICE;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try{
                // The comment text is read from the field when the request is made.
                return ServiceApi.getInstance().sendProductComment(ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId(),product.getId() + "",sendMessageRelativeLayout.getEdittext().getText().toString());
            }catch(Exception e){
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            // Freed before the visibility check, so the marker is released even if the screen has
            // gone.
            currentActiveService = SERVICE_AVAILABLE;
            if (isFragmentVisible) {
                if (o instanceof Exception) {
                    //an error occured . show error message
                    showErrorDialog(getString(R.string.an_error_occured_try_again));
                } else if (o instanceof SendProductCommentResponse) {
                    //create new comment item from user info and put in into user data list in adapter
                    Comment comment = new Comment();
                    // The list entry is built from the logged-in user's data and the field text,
                    // not from the response.
                    comment.setCustomerId(ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId());
                    comment.setCustomerName(ShoppyApplication.getInstance().getUserState().getUserData().getCustomerName());
                    comment.setCustomerSurname(ShoppyApplication.getInstance().getUserState().getUserData().getCustomerSurname());
                    comment.setCustomerImage(ShoppyApplication.getInstance().getUserState().getUserData().getCustomerImage());
                    comment.setText(sendMessageRelativeLayout.getEdittext().getText().toString());
                    // Covers the case with no adapter yet: it creates one holding just this
                    // comment.
                    if (productDetailListAdapter == null) {
                        productDetailListAdapter = new ProductDetailListAdapter(getBaseActivity());
                        productDetailListAdapter.getAdapterData().add(comment);
                        productDetailList.setAdapter(productDetailListAdapter);
                    } else {
                        productDetailListAdapter.getAdapterData().add(comment);
                        productDetailListAdapter.notifyDataSetChanged();
                    }

                    // Posted so that the scroll runs after the list has taken in the new row.
                    productDetailList.post(new Runnable() {
                        @Override
                        public void run() {
                            // Scrolls only when the adapter holds at least two entries; with a
                            // count of 1, count - 1 is 0 and nothing moves.
                            if(productDetailListAdapter.getCount() - 1 > 0)
                                productDetailList.setSelection(productDetailListAdapter.getCount() - 1);
                        }
                    });

                    // Emptying the field fires textWatcher, which greys the send button and
                    // removes its listener.
                    sendMessageRelativeLayout.getEdittext().setText("");
                    // There is at least one comment now, so the empty message is hidden.
                    noCommentText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Downloads the product's comments and installs them as a new list adapter. Failures are
     * ignored, so the list just stays as it was.
     */
    private class GetProductCommentTask extends AsyncTask<Void ,Void,Object>{

        /**
         * Does not set currentActiveService, so it never blocks other actions.
         */
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try{
                return ServiceApi.getInstance().getProductComment(product.getId() + "");
            }catch(Exception e){
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            if(isFragmentVisible) {
                if(o instanceof  Exception){
                    //an error occured
                }else if(o instanceof GetProductCommentResponse){
                    GetProductCommentResponse productCommentResponse = (GetProductCommentResponse) o;
                    // A new adapter replaces the old one, so any comment added locally before this
                    // response is dropped from the list.
                    productDetailListAdapter = new ProductDetailListAdapter(getBaseActivity());
                    // A null or empty list leaves the new adapter with its initial data.
                    if (productCommentResponse.getData() != null && productCommentResponse.getData().size() > 0) {
                        productDetailListAdapter.setAdapterData(productCommentResponse.getData());
                    }
                    productDetailList.setAdapter(productDetailListAdapter);

                    // Only ever shows the message; sending a comment is what hides it again.
                    if(productDetailListAdapter.getAdapterData().size() == 0){
                        noCommentText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Looks up the conversation between the seller and the logged-in user for this product, then
     * opens the chat. A progress dialog is shown in the meantime.
     */
    private class GetConversationIdTask extends AsyncTask <Void , Void , Object>{

        @Override
        protected void onPreExecute() {
            CustomProgressBar.showDialog(getBaseActivity());
            currentActiveService = GET_CONVERSATION_ID_SERVICE;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try{
                // Arguments are passed as seller id, current user id, product id.
                return ServiceApi.getInstance().getConversationId(product.getCustomerId(), ShoppyApplication.getInstance().getUserState().getUserData().getCustomerId(), product.getId() + "");
            }catch (Exception e){
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            currentActiveService = SERVICE_AVAILABLE;
            CustomProgressBar.dismissDialog();
            // Any other result, including an exception, still opens the chat with a null
            // conversation id.
            if(o instanceof GetConversationIdResponse){
                GetConversationIdResponse response = (GetConversationIdResponse) o;
                openMessageFragment(response.getConversationId());
            }else{
                openMessageFragment(null);
            }
        }
    }

    /**
     * Deletes the product, blocking guarded actions and showing progress until the reply arrives.
     */
    private class DeleteProductTask extends AsyncTask <Void , Void , Object>{

        @Override
        protected void onPreExecute() {
            currentActiveService = DELETE_PRODUCT_SERVICE;
            CustomProgressBar.showDialog(getBaseActivity());
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try{
                return ServiceApi.getInstance().deleteProduct(product.getId()+"");
            }catch (Exception e){
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            currentActiveService = SERVICE_AVAILABLE;
            CustomProgressBar.dismissDialog();
            if(o instanceof Exception){
                showErrorDialog(getString(R.string.an_error_occured_try_again));
            }else if(o instanceof DeleteProductResponse){
                // back is true, so closing this popup leaves the deleted product's screen.
                showSuccessDialog(getString(R.string.product_removed),true);
            }
        }
    }

    /**
     * Marks the product as sold on the server, then updates the shared product and the price label
     * to match.
     */
    private class MarkAsSoldProductTask extends AsyncTask <Void , Void , Object>{

        @Override
        protected void onPreExecute() {
            currentActiveService = MARK_AS_SOLD_PRODUCT_SERVICE;
            CustomProgressBar.showDialog(getBaseActivity());
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try{
                return ServiceApi.getInstance().markAsSoldProduct(product.getId() + "");
            }catch (Exception e){
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            currentActiveService = SERVICE_AVAILABLE;
            CustomProgressBar.dismissDialog();
            if(o instanceof Exception){
               showErrorDialog(getString(R.string.an_error_occured_try_again));
            }else if(o instanceof MarkAsSoldProductResponse){
                // Updating the shared product makes the options button show the menu without
                // mark-as-sold from now on.
                product.setSold(true);
                productPrize.setText(getString(R.string.sold));
                showSuccessDialog(getString(R.string.marked_as_sold),false);
            }
        }
    }

    /**
     * Reports a product by the id given to its constructor. It only shows progress and a result
     * popup, without touching the busy marker.
     */
    private class ReportProductTask extends AsyncTask <Void , Void ,Object> {

        private String id;

        public ReportProductTask(String id){
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            CustomProgressBar.showDialog(getBaseActivity());
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try{
                // The id was built from product.getId() when the dialog was confirmed.
                return ServiceApi.getInstance().reportProduct(id);
            }catch(Exception e){
               return e;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            CustomProgressBar.dismissDialog();
            if(o instanceof Exception){
                showErrorDialog(getString(R.string.an_error_occured));
            }else if(o instanceof ReportProductResponse){
                showSuccessDialog(getString(R.string.requested), false);
            }
        }
    }

    /**
     * One image fragment per product image, with a single imageless page when the product has no
     * images.
     */
    private class ProductDetailPagerAdapter extends FragmentStatePagerAdapter {

        private Product pagerProduct;

        public ProductDetailPagerAdapter(FragmentManager fm , Product product) {
            super(fm);
            // Keeps its own reference to the product passed in at construction, the same shared
            // instance.
            pagerProduct = product;
        }

        @Override
        public Fragment getItem(int position) {
            ProductDetailPagerFragment productDetailPagerFragment = new ProductDetailPagerFragment();
            // A null or empty image list gives the one page a null URL. Otherwise position indexes
            // the image list directly, so page 2 shows image 2.
            if(pagerProduct.getImages() == null || pagerProduct.getImages().size() == 0){
                productDetailPagerFragment.setImageUrl(null);
            }else {
                productDetailPagerFragment.setImageUrl(pagerProduct.getImages().get(position));
            }
            return productDetailPagerFragment;
        }


        @Override
        public int getCount() {
            // Logs the image count on each getCount call; a null list is logged as 0.
            Log.d("********",""+ (pagerProduct.getImages() == null ? 0 : pagerProduct.getImages().size()));
            // With a null or empty image list the pager still has one page. getItem gives that
            // page a null image URL.
            return (pagerProduct.getImages() == null || pagerProduct.getImages().size() == 0 )? 1 :  pagerProduct.getImages().size();
        }
    }

    /**
     * Loads the static map image for the product location into mapView using the map display
     * options.
     */
    private void setMapView() {
        ImageLoader.getInstance().displayImage(getMapUrl(), mapView, ImageOptions.getMapDisplayOptions());
    }

    /**
     * Scans the description for hashtags. Each tag becomes blue and clickable, and a tap opens a
     * search for that tag. A tag starts at '#' and ends at the next space, the next '#', or the
     * last character. Example: "#shoes red #bag" produces spans over "#shoes " (0 to 7) and "#bag"
     * (11 to 15).
     */
    private void parseHashKeys(){
        final String desc = product.getDescription();
        if(desc != null && desc.length() > 0) {
            final Spannable wordToSpan = new SpannableString(desc);
            boolean isStarted = false;
            int startPosition = -1;
            for (int i = 0; i < desc.length(); i++) {
                if (isStarted) {
                    // The end index includes the terminating character. For "#shoes ", the span
                    // runs from 0 to 7 and takes in the space.
                    if (desc.charAt(i) == ' ' || desc.charAt(i) == '#' || i == desc.length() - 1 ) {
                        // Both spans cover the same range, so the colored text is exactly the
                        // clickable text.
                        wordToSpan.setSpan(new ForegroundColorSpan(Color.BLUE), startPosition, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        final int finalStartPosition = startPosition;
                        final int finalI = i;
                        wordToSpan.setSpan(new CustomClickableSpan(){
                            @Override
                            public void onClick(View widget) {
                                SearchFragment searchFragment = new SearchFragment();
                                // The search key keeps the leading '#' and loses trailing spaces
                                // through trim; "#shoes " becomes "#shoes". When a '#' ends a tag,
                                // as in "#a#b", that '#' is part of the first key, "#a#".
                                searchFragment.setSearchKey(desc.substring(finalStartPosition, finalI + 1).trim());
                                getBaseActivity().startFragment(searchFragment, false, true);
                            }
                        }, startPosition, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // A '#' that ends one tag also starts the next one at the same index, so
                        // back-to-back tags are still picked up.
                        if (desc.charAt(i) == '#') {
                            isStarted = true;
                            startPosition = i;
                        } else {
                            isStarted = false;
                        }
                    }
                } else {
                    // A '#' in the last position starts a tag that never gets a span, because the
                    // loop ends there.
                    if (desc.charAt(i) == '#') {
                        isStarted = true;
                        startPosition = i;
                    }
                }
            }
            // LinkMovementMethod lets the TextView pass taps on to the clickable spans.
            productTags.setText(wordToSpan);
            productTags.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Builds a Google Static Maps request URL, centered on the product and with a red marker
     * labeled C at the same point.
     */
    private String getMapUrl() {
        // static map image centered on the product location, as wide as the screen
        Log.d("mapDebug" , "" + PublicMethods.getScreenWidthInPX(getBaseActivity()));
        // The width is the screen width in pixels and the height is fixed at 250, so a
        // 1080-pixel-wide screen asks for "1080x250". %7C is the URL-encoded '|' that separates
        // the marker style from its location.
        return "https://maps.googleapis.com/maps/api/staticmap?center=" + product.getLatitude() + "," + product.getLongitude() + "&size=" + PublicMethods.getScreenWidthInPX(getBaseActivity()) + "x250&maptype=roadmap&markers=color:red%7Clabel:C%7C" + product.getLatitude() + "," + product.getLongitude();
    }
}
