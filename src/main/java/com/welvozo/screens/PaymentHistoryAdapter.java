/*
 * Lists payments kept in the local database in a RecyclerView and refreshes them from the server
 * on a swipe. A refresh finds the newest stored timestamp and asks PassengerService for history
 * from that point. It inserts each returned entry into the Payment table, reloads the whole list
 * from the database newest first and stops the refresh indicator. Although the adapter is generic,
 * its view holder and reload treat every item as a Payment.
 */
package com.welvozo.screens;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvozo.api.cloud.ApiCallback;
import com.welvozo.api.cloud.contracts.data.PaymentHistories;
import com.welvozo.core.WelvozoApplication;
import com.welvozo.core.service.PassengerService;
import com.welvozo.data.PaymentDao;
import com.welvozo.data.poco.Payment;
import com.welvozo.R;
import com.utility.DateUtil;

import java.util.List;

public class PaymentHistoryAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeRefreshLayout.OnRefreshListener {
    private WelvozoApplication app = WelvozoApplication.getInstance();
    private List<T> items;
    private int layoutResId;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Holds one row's amount and date views and the payment last bound to that row.
     */
    public static class PaymentViewHolder<T> extends RecyclerView.ViewHolder {
        private final PaymentHistoryAdapter adapter;
        private final TextView amountText;
        private final TextView dateText;
        private final View itemView;
        private Payment payment;

        public PaymentViewHolder(PaymentHistoryAdapter paymentHistoryAdapter, View view, TextView amountText, TextView dateText) {
            super(view);
            this.adapter = paymentHistoryAdapter;
            this.itemView = view;
            this.amountText = amountText;
            this.dateText = dateText;
        }

        public static PaymentViewHolder create(View view, PaymentHistoryAdapter paymentHistoryAdapter) {
            return new PaymentViewHolder(paymentHistoryAdapter, view, view.findViewById(R.id.payment_text_view), view.findViewById(R.id.payment_date_text_view));
        }

        /**
         * The item is cast to Payment, so the adapter's list must hold Payment objects; position
         * is not used.
         */
        public void bind(int position, T item) {
            this.payment = (Payment) item;
            this.amountText.setText("" + this.payment.getAmount());
            // The stored timestamp is a Double and is turned into a date through DateUtil before
            // formatting.
            this.dateText.setText(DateUtil.format(DateUtil.toDate(this.payment.getTimeStamp().doubleValue())));
        }
    }

    public PaymentHistoryAdapter(List<T> items, int layoutResId, SwipeRefreshLayout swipeRefreshLayout) {
        this.items = items;
        this.layoutResId = layoutResId;
        this.refreshLayout = swipeRefreshLayout;
        // Registering here means each swipe on the given layout calls onRefresh.
        this.refreshLayout.setOnRefreshListener(this);
    }

    public void onRefresh() {
        List<Payment> payments = this.app.getDatabase().getPaymentDao().queryBuilder().orderDesc(PaymentDao.Properties.TimeStamp).list();
        // The newest stored timestamp is sent as the starting point, or 0.0 when the table is
        // empty. Example: with payments stamped 200 and 300 stored, the descending query lists 300
        // first, so 300 is sent.
        PassengerService.loadPaymentHistory((payments == null || payments.size() <= 0) ? 0.0d : payments.get(0).getTimeStamp().doubleValue(), 0, new ApiCallback<PaymentHistories>() {
            public void fail(int errorCode, String errorMessage) {
                PaymentHistoryAdapter.this.refreshLayout.setRefreshing(false);
                PaymentHistoryAdapter.this.app.showToast(errorMessage);
            }

            public void onHistoriesLoaded(PaymentHistories paymentHistories) {
                for (int i = 0; i < paymentHistories.getPaymentHistories().length; i++) {
                    PaymentHistories.PaymentHistory historiesItem = paymentHistories.getPaymentHistories()[i];
                    // Each entry is inserted as returned, with null as the first constructor
                    // argument; no check is made against rows already stored.
                    PaymentHistoryAdapter.this.app.getDatabase().getPaymentDao().insert(new Payment(null, Integer.valueOf(historiesItem.Amount), Double.valueOf(historiesItem.TimeStamp)));
                }
                // The shown list is read from the database again, not taken from the response, so
                // older rows stay in it.
                PaymentHistoryAdapter.this.reloadPayments();
                PaymentHistoryAdapter.this.refreshLayout.setRefreshing(false);
            }

            public void success(PaymentHistories result) {
                onHistoriesLoaded(result);
            }
        });
    }

    public void reloadPayments() {
        // The query returns Payment rows; the unchecked cast is what lets them stand in for T.
        this.items = (List<T>) this.app.getDatabase().getPaymentDao().queryBuilder().orderDesc(PaymentDao.Properties.TimeStamp).list();
        notifyDataSetChanged();
    }

    public int getItemCount() {
        // A null list counts as empty.
        return this.items == null ? 0 : this.items.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((PaymentViewHolder) viewHolder).bind(position, this.items.get(position));
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return PaymentViewHolder.create(LayoutInflater.from(viewGroup.getContext()).inflate(this.layoutResId, viewGroup, false), this);
    }
}
