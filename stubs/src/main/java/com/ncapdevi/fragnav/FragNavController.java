// Stand-in for com.ncapdevi.fragnav.FragNavController (FragNav 3.x, github.com/ncapdevi/FragNav): keeps one
// fragment stack per bottom-nav tab in a container, switches tabs by detaching the shown fragment and
// attaching (or adding) the other tab's top, pushes/pops within the current tab, and saves the stacks'
// fragment tags so that initialize can take them back from the FragmentManager; tells its TransactionListener
// of each switch, push and pop. Only the members MainActivity calls.
package com.ncapdevi.fragnav;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FragNavController {

    private static final String EXTRA_TAG_COUNT = FragNavController.class.getName() + ":EXTRA_TAG_COUNT";
    private static final String EXTRA_SELECTED_TAB_INDEX = FragNavController.class.getName() + ":EXTRA_SELECTED_TAB_INDEX";
    private static final String EXTRA_FRAGMENT_STACK = FragNavController.class.getName() + ":EXTRA_FRAGMENT_STACK";

    public interface TransactionListener {
        void onTabTransaction(Fragment fragment, int index);

        void onFragmentTransaction(Fragment fragment, TransactionType transactionType);
    }

    public enum TransactionType {
        PUSH,
        POP,
        /**
         * Never reported by this stub, which has no replaceFragment; in the library, replacing the
         * current fragment reports REPLACE.
         */
        REPLACE
    }

    private final FragmentManager fragmentManager;
    @IdRes
    private final int containerId;
    private final List<Stack<Fragment>> fragmentStacks = new ArrayList<>();
    private List<Fragment> rootFragments = new ArrayList<>();
    private FragNavTransactionOptions defaultTransactionOptions;
    @Nullable
    private TransactionListener transactionListener;
    private int selectedTabIndex = -1;
    private int tagCount = 0;

    public FragNavController(@NonNull FragmentManager fragmentManager, @IdRes int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public List<Fragment> getRootFragments() {
        return rootFragments;
    }

    public void setRootFragments(List<Fragment> rootFragments) {
        this.rootFragments = rootFragments;
    }

    @Nullable
    public TransactionListener getTransactionListener() {
        return transactionListener;
    }

    /** Told of each tab switch and each push or pop, after it is committed. */
    public void setTransactionListener(@Nullable TransactionListener transactionListener) {
        this.transactionListener = transactionListener;
    }

    public FragNavTransactionOptions getDefaultTransactionOptions() {
        return defaultTransactionOptions;
    }

    public void setDefaultTransactionOptions(FragNavTransactionOptions defaultTransactionOptions) {
        this.defaultTransactionOptions = defaultTransactionOptions;
    }

    /**
     * Shows tab index, or, when savedInstanceState holds saved stacks, takes the stacks back from the
     * FragmentManager (which restored their fragments) and keeps the tab that was shown.
     */
    public void initialize(int index, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null && restore(savedInstanceState)) {
            return;
        }
        fragmentStacks.clear();
        for (Fragment root : rootFragments) {
            Stack<Fragment> stack = new Stack<>();
            stack.push(root);
            fragmentStacks.add(stack);
        }
        selectedTabIndex = index;
        Fragment fragment = fragmentStacks.get(index).peek();
        FragmentTransaction transaction = createTransaction(defaultTransactionOptions);
        transaction.add(containerId, fragment, generateTag(fragment));
        commit(transaction, defaultTransactionOptions);
    }

    public void switchTab(int index) {
        FragNavTransactionOptions options = defaultTransactionOptions;
        if (index >= fragmentStacks.size()) {
            throw new IndexOutOfBoundsException("Can't switch to a tab that hasn't been initialized, Index : "
                    + index + ", current stack size : " + fragmentStacks.size());
        }
        if (selectedTabIndex == index) {
            return;
        }
        FragmentTransaction transaction = createTransaction(options);
        detachCurrent(transaction);
        selectedTabIndex = index;
        show(transaction, fragmentStacks.get(index).peek());
        commit(transaction, options);
        if (transactionListener != null) transactionListener.onTabTransaction(getCurrentFrame(), index);
    }

    public void pushFragment(@Nullable Fragment fragment, @Nullable FragNavTransactionOptions options) {
        if (fragment == null || selectedTabIndex == -1) {
            return;
        }
        FragmentTransaction transaction = createTransaction(options);
        detachCurrent(transaction);
        transaction.add(containerId, fragment, generateTag(fragment));
        commit(transaction, options);
        fragmentStacks.get(selectedTabIndex).push(fragment);
        if (transactionListener != null) transactionListener.onFragmentTransaction(fragment, TransactionType.PUSH);
    }

    /**
     * Removes the top of the current tab's stack and shows the one below it. The root can't be popped.
     */
    public void popFragment() {
        FragNavTransactionOptions options = defaultTransactionOptions;
        if (isRootFragment()) {
            throw new UnsupportedOperationException("You can not popFragment the rootFragment. If you need to change this fragment, use replaceFragment(fragment)");
        }
        Stack<Fragment> stack = fragmentStacks.get(selectedTabIndex);
        FragmentTransaction transaction = createTransaction(options);
        transaction.remove(stack.pop());
        show(transaction, stack.peek());
        commit(transaction, options);
        if (transactionListener != null) transactionListener.onFragmentTransaction(stack.peek(), TransactionType.POP);
    }

    /**
     * Removes everything above the current tab's root and shows the root.
     */
    public void clearStack() {
        FragNavTransactionOptions options = defaultTransactionOptions;
        if (selectedTabIndex == -1) {
            return;
        }
        Stack<Fragment> stack = fragmentStacks.get(selectedTabIndex);
        if (stack.size() <= 1) {
            return;
        }
        FragmentTransaction transaction = createTransaction(options);
        while (stack.size() > 1) {
            transaction.remove(stack.pop());
        }
        show(transaction, stack.peek());
        commit(transaction, options);
        if (transactionListener != null) transactionListener.onFragmentTransaction(stack.peek(), TransactionType.POP);
    }

    public boolean isRootFragment() {
        Stack<Fragment> stack = getCurrentStack();
        return stack == null || stack.size() == 1;
    }

    @Nullable
    public Fragment getCurrentFrame() {
        Stack<Fragment> stack = getCurrentStack();
        return stack == null || stack.isEmpty() ? null : stack.peek();
    }

    /**
     * A copy of the current tab's stack, root first.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public Stack<Fragment> getCurrentStack() {
        if (selectedTabIndex == -1 || selectedTabIndex >= fragmentStacks.size()) {
            return null;
        }
        return (Stack<Fragment>) fragmentStacks.get(selectedTabIndex).clone();
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(EXTRA_TAG_COUNT, tagCount);
        outState.putInt(EXTRA_SELECTED_TAB_INDEX, selectedTabIndex);
        for (int i = 0; i < fragmentStacks.size(); i++) {
            ArrayList<String> tags = new ArrayList<>();
            for (Fragment fragment : fragmentStacks.get(i)) {
                tags.add(fragment.getTag());
            }
            outState.putStringArrayList(EXTRA_FRAGMENT_STACK + i, tags);
        }
    }

    private boolean restore(@NonNull Bundle savedInstanceState) {
        if (!savedInstanceState.containsKey(EXTRA_SELECTED_TAB_INDEX)) {
            return false;
        }
        List<Stack<Fragment>> restored = new ArrayList<>();
        for (int i = 0; i < rootFragments.size(); i++) {
            ArrayList<String> tags = savedInstanceState.getStringArrayList(EXTRA_FRAGMENT_STACK + i);
            if (tags == null || tags.isEmpty()) {
                return false;
            }
            Stack<Fragment> stack = new Stack<>();
            for (String tag : tags) {
                // A tab never shown has no tag: it keeps its new root, which it adds when first shown.
                Fragment fragment = tag == null ? rootFragments.get(i) : fragmentManager.findFragmentByTag(tag);
                if (fragment == null) {
                    return false;
                }
                stack.push(fragment);
            }
            restored.add(stack);
        }
        fragmentStacks.clear();
        fragmentStacks.addAll(restored);
        tagCount = savedInstanceState.getInt(EXTRA_TAG_COUNT, 0);
        selectedTabIndex = savedInstanceState.getInt(EXTRA_SELECTED_TAB_INDEX, 0);
        return true;
    }

    private void detachCurrent(FragmentTransaction transaction) {
        Fragment current = getCurrentFrame();
        if (current != null && current.isAdded()) {
            transaction.detach(current);
        }
    }

    /**
     * Attaches a fragment this controller detached before, or adds one that is not in the manager yet.
     */
    private void show(FragmentTransaction transaction, Fragment fragment) {
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        } else if (!fragment.isAdded()) {
            transaction.add(containerId, fragment, generateTag(fragment));
        }
    }

    private String generateTag(Fragment fragment) {
        return fragment.getClass().getName() + ++tagCount;
    }

    /**
     * Only the transition is taken from the options here, while the library's version also applies
     * the options' custom animations, transition style, shared elements and breadcrumb titles.
     */
    private FragmentTransaction createTransaction(@Nullable FragNavTransactionOptions options) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (options != null && options.transition != 0) {
            transaction.setTransition(options.transition);
        }
        return transaction;
    }

    private void commit(FragmentTransaction transaction, @Nullable FragNavTransactionOptions options) {
        if (options != null && options.allowStateLoss) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
        fragmentManager.executePendingTransactions();
    }
}
