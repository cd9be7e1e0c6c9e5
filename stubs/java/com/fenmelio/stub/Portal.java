// Test and run stub, not part of the app: the state and the answers of a small stand-in for the
// job portal's web API (/apps/users/..., /apps/candidates/...) and for Google's place autocomplete.
package com.fenmelio.stub;

import com.fenmelio.stub.StubServer.Account;
import com.fenmelio.stub.StubServer.Application;
import com.fenmelio.stub.StubServer.Contact;
import com.fenmelio.stub.StubServer.Job;
import com.fenmelio.stub.StubServer.Mail;
import com.fenmelio.stub.StubServer.Part;
import com.fenmelio.stub.StubServer.Payment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Everything the stub server knows, built from the data file. Not thread-safe: StubServer calls
 * it under one lock.
 */
final class Portal {
    static final String[] PROFILE = {"first_name", "last_name", "email_address", "profile_image", "url", "contact",
            "company_contact", "company_name", "company_about", "position", "address", "location"};
    static final String[] JOB_FIELDS = {"title", "category_id", "description", "work_type", "designation", "skill", "exp",
            "salary", "job_city", "expire_time", "company_name", "contact_name", "contact_number", "url", "brief_abtcomp"};
    static final List<String> STATUSES = Arrays.asList("short_list", "interview", "offer", "accept", "not_suitable");
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    static final int PAGE_SIZE = 10;

    final JsonObject data;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, JsonObject> candidates = new LinkedHashMap<>();
    final List<Job> jobs = new ArrayList<>();
    final List<Mail> mails = new ArrayList<>();
    final List<Contact> contacts = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    int nextUser = 101, nextJob = 1, nextApply = 1, nextPayment = 1;

    Portal(JsonObject data) {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("candidates")) {
            JsonObject c = e.getAsJsonObject();
            candidates.put(s(c, "user_id"), c);
            addSample("user/full/", s(c, "profile_image"));
            for (JsonElement cert : c.getAsJsonArray("certificates")) {
                addSample("certificates/", s(cert.getAsJsonObject(), "document"));
            }
        }
    }

    /**
     * One /apps request; null when the path is unknown. signup, login and forgotPassword answer
     * without a token; every other path needs the current token of an account.
     */
    JsonObject handle(String path, String token, JsonObject in, Map<String, Part> parts) {
        switch (path) {
            case "/apps/users/signup":
                return signup(in);
            case "/apps/users/login":
                return login(in);
            case "/apps/users/forgotPassword":
                return forgotPassword(in);
            default:
                break;
        }
        if (!path.startsWith("/apps/users/") && !path.startsWith("/apps/candidates/")) {
            return null;
        }
        Account me = null;
        for (Account a : accounts.values()) {
            if (!a.token.isEmpty() && a.token.equals(token)) {
                me = a;
            }
        }
        return me == null ? fail("Token is invalid.") : route(path, me, in, parts);
    }

    private JsonObject route(String path, Account me, JsonObject in, Map<String, Part> parts) {
        switch (path) {
            case "/apps/users/dashboard":
                return ok("Dashboard details.", dashboard(me));
            case "/apps/users/changepassword":
                return changePassword(me, in);
            case "/apps/users/viewprofile":
                return ok("Profile details.", userData(me));
            case "/apps/users/editprofile":
                return editProfile(me, in);
            case "/apps/users/getlocationlist":
                return ok("Location list.", data.get("locations"));
            case "/apps/users/changeprofilepic":
                return changeProfilePic(me, parts);
            case "/apps/users/getskillslist":
                return ok("Skill list.", data.get("skills"));
            case "/apps/users/getjoblist":
                return jobList(me);
            case "/apps/users/getJobsDetail":
                return jobDetail(me, in);
            case "/apps/users/createJob":
                return saveJob(me, in, parts, null);
            case "/apps/users/updateJob": {
                Job job = ownJob(me, s(in, "id"));
                return job == null ? fail("Job not found.") : saveJob(me, in, parts, job);
            }
            case "/apps/users/deleteJob":
                return deleteJob(me, in);
            case "/apps/users/updateApplyStatus":
                return updateApplyStatus(me, in);
            case "/apps/users/submitReview":
                return submitReview(me, in);
            case "/apps/users/sendmail":
                return sendMail(me, in);
            case "/apps/users/getfavouritellist":
                return favourites(me);
            case "/apps/users/addtofavourite":
            case "/apps/users/removetofavourite":
                return favourite(me, in, path.endsWith("addtofavourite"));
            case "/apps/users/getpaymenthistory":
                return payments(me);
            case "/apps/users/getmembershipplan":
                return plans(me);
            case "/apps/candidates/getcategorylist":
                return ok("Category list.", data.get("categories"));
            case "/apps/candidates/getconstant": {
                JsonObject out = new JsonObject();
                out.add("worktype", data.get("worktype"));
                out.add("experience", data.get("experience"));
                out.add("salary", data.get("salary"));
                return ok("Constant list.", out);
            }
            case "/apps/candidates/getDesignationList":
                return ok("Designation list.", data.get("designations"));
            case "/apps/candidates/searchcandidate":
                return search(me, in);
            case "/apps/candidates/viewprofile":
                return candidateProfile(in);
            case "/apps/candidates/contactUs":
                return contactUs(me, in);
            case "/apps/candidates/getpagedetail":
                return page(in);
            default:
                return null;
        }
    }

    // ---- accounts ----

    private JsonObject signup(JsonObject in) {
        String email = s(in, "email_address").trim();
        for (String f : new String[]{"company_name", "first_name", "last_name", "email_address", "password"}) {
            if (s(in, f).trim().isEmpty()) {
                return fail("The field " + f + " is required.");
            }
        }
        if (!EMAIL.matcher(email).matches()) {
            return fail("Please enter a valid email address.");
        }
        if (s(in, "password").length() < 8) {
            return fail("Password must be at least 8 characters.");
        }
        if (accounts.containsKey(email.toLowerCase(Locale.ROOT)) || candidateByEmail(email) != null) {
            return fail("Email address already exists.");
        }
        Account a = newAccount(email, s(in, "password"));
        a.profile.put("company_name", s(in, "company_name").trim());
        a.profile.put("first_name", s(in, "first_name").trim());
        a.profile.put("last_name", s(in, "last_name").trim());
        return ok("Your account has been created. Please log in.", new JsonObject());
    }

    private JsonObject login(JsonObject in) {
        Account a = accounts.get(s(in, "email_address").trim().toLowerCase(Locale.ROOT));
        if (a == null || !a.password.equals(s(in, "password"))) {
            return fail("Invalid email or password.");
        }
        if (in.has("type") && !s(in, "type").equals("recruiter")) {
            return fail("This app is for recruiter accounts only.");
        }
        a.token = UUID.randomUUID().toString().replace("-", "");
        return ok("You have logged in successfully.", userData(a));
    }

    private JsonObject forgotPassword(JsonObject in) {
        Account a = accounts.get(s(in, "email_address").trim().toLowerCase(Locale.ROOT));
        if (a == null) {
            return fail("No account is registered with this email address.");
        }
        String link = "https://www.employer-portal.example/users/resetpassword/" + UUID.randomUUID().toString().replace("-", "");
        mails.add(new Mail("reset", Arrays.asList(a.email), "Reset your password",
                "Hello " + a.get("first_name") + ", open " + link + " to choose a new password."));
        return ok("A link to reset your password has been sent to your email address.", new JsonObject());
    }

    private JsonObject changePassword(Account me, JsonObject in) {
        if (!me.password.equals(s(in, "old_password"))) {
            return fail("Old password is incorrect.");
        }
        if (s(in, "new_password").length() < 8) {
            return fail("Password must be at least 8 characters.");
        }
        me.password = s(in, "new_password");
        return ok("Your password has been changed.", new JsonObject());
    }

    private JsonObject editProfile(Account me, JsonObject in) {
        if (s(in, "first_name").trim().isEmpty() || s(in, "last_name").trim().isEmpty()) {
            return fail("First name and last name are required.");
        }
        String location = s(in, "location");
        if (!location.isEmpty() && find("locations", location) == null) {
            return fail("Unknown location.");
        }
        for (String f : PROFILE) {
            if (in.has(f) && !f.equals("email_address") && !f.equals("profile_image")) {
                me.profile.put(f, s(in, f).trim());
            }
        }
        return ok("Your profile has been updated.", new JsonObject());
    }

    private JsonObject changeProfilePic(Account me, Map<String, Part> parts) {
        Part image = parts.get("image");
        if (image == null || image.bytes.length == 0) {
            return fail("Please choose an image.");
        }
        String name = store("user/full/", "profile_", image);
        me.profile.put("profile_image", name);
        return ok("Your profile picture has been updated.", new JsonObject());
    }

    private JsonObject dashboard(Account me) {
        JsonObject plan = me.planSlug == null ? null : plan(me.planSlug);
        boolean active = plan != null && System.currentTimeMillis() < me.planEnd;
        int count = 0;
        for (Job j : jobs) {
            if (j.ownerId.equals(me.userId)) {
                count++;
            }
        }
        return o("job_count", String.valueOf(count),
                "favorite_count", String.valueOf(me.favourites.size()),
                "plan_name", plan == null ? "No plan" : s(plan, "name"),
                "is_plan", plan == null ? "0" : "1",
                "is_expire", plan != null && !active ? "1" : "0",
                "is_search_candidate", active && s(plan, "accessCandidateSearching").equals("1") ? "1" : "0",
                "is_job_post", active && me.postedOnPlan < num(s(plan, "job_post")) ? "1" : "0");
    }

    // ---- jobs ----

    private JsonObject jobList(Account me) {
        JsonArray out = new JsonArray();
        for (int i = jobs.size() - 1; i >= 0; i--) {
            Job j = jobs.get(i);
            if (j.ownerId.equals(me.userId)) {
                out.add(o("id", j.id, "title", j.fields.get("title"), "location", j.fields.get("job_city"),
                        "posted_date", j.postedDate, "applications", String.valueOf(j.applications.size())));
            }
        }
        return ok("Job list.", out);
    }

    private JsonObject jobDetail(Account me, JsonObject in) {
        Job j = ownJob(me, s(in, "job_id"));
        if (j == null) {
            return fail("Job not found.");
        }
        Map<String, String> f = j.fields;
        JsonObject out = o("id", j.id, "title", f.get("title"), "description", f.get("description"),
                "category", name("categories", f.get("category_id")), "category_id", f.get("category_id"),
                "job_type", name("worktype", f.get("work_type")), "job_type_id", f.get("work_type"),
                "designation", name("designations", f.get("designation")), "designation_id", f.get("designation"),
                "experience", name("experience", f.get("exp")), "experience_id", f.get("exp"),
                "salary", name("salary", f.get("salary")), "salary_id", f.get("salary"),
                "expire_time", f.get("expire_time"), "location", f.get("job_city"), "company_name", f.get("company_name"),
                "website", f.get("url"), "contact_name", f.get("contact_name"), "contact_number", f.get("contact_number"),
                "company_profile", f.get("brief_abtcomp"), "logo", j.logo, "profile_image", me.get("profile_image"),
                "posted_date", j.postedDate, "search_count", String.valueOf(j.searchCount),
                "view_count", String.valueOf(j.viewCount), "applications", String.valueOf(j.applications.size()));
        JsonArray skills = new JsonArray();
        for (String id : ids(f.get("skill"))) {
            skills.add(o("id", id, "name", name("skills", id)));
        }
        out.add("skills_array", skills);
        JsonArray list = new JsonArray();
        Map<String, Integer> counts = new HashMap<>();
        for (Application app : j.applications) {
            JsonObject c = candidates.get(app.userId);
            list.add(o("id", app.id, "user_id", app.userId, "first_name", s(c, "first_name"), "last_name", s(c, "last_name"),
                    "full_name", s(c, "first_name") + " " + s(c, "last_name"), "email_address", s(c, "email_address"),
                    "contact", s(c, "contact"), "created", app.created, "apply_status", app.status, "rating", app.rating,
                    "is_favourite", me.favourites.contains(app.userId) ? "1" : "0"));
            counts.merge(app.status, 1, Integer::sum);
        }
        out.add("candidate", list);
        String total = String.valueOf(j.applications.size());
        out.addProperty("active_job_count", total);
        out.addProperty("short_list_job_count", String.valueOf(counts.getOrDefault("short_list", 0)));
        out.addProperty("interview_job_count", String.valueOf(counts.getOrDefault("interview", 0)));
        out.addProperty("offer_job_count", String.valueOf(counts.getOrDefault("offer", 0)));
        out.addProperty("accept_job_count", String.valueOf(counts.getOrDefault("accept", 0)));
        out.addProperty("not_suitable", String.valueOf(counts.getOrDefault("not_suitable", 0)));
        out.addProperty("get_total_candidate", total);
        out.addProperty("get_new_count", String.valueOf(counts.getOrDefault("", 0)));
        return ok("Job details.", out);
    }

    private JsonObject saveJob(Account me, JsonObject in, Map<String, Part> parts, Job job) {
        if (job == null) {
            JsonObject plan = me.planSlug == null ? null : plan(me.planSlug);
            if (plan == null || num(s(plan, "job_post")) == 0) {
                return fail("Please purchase a membership plan to post jobs.");
            }
            if (System.currentTimeMillis() >= me.planEnd) {
                return fail("Your membership plan has expired.");
            }
            if (me.postedOnPlan >= num(s(plan, "job_post"))) {
                return fail("Your plan's job post limit has been reached.");
            }
        }
        for (String f : JOB_FIELDS) {
            if (!f.equals("url") && s(in, f).trim().isEmpty()) {
                return fail("The field " + f + " is required.");
            }
        }
        String[][] checks = {{"category_id", "categories"}, {"work_type", "worktype"}, {"designation", "designations"},
                {"exp", "experience"}, {"salary", "salary"}};
        for (String[] c : checks) {
            if (find(c[1], s(in, c[0])) == null) {
                return fail("Unknown " + c[0] + ".");
            }
        }
        for (String id : ids(s(in, "skill"))) {
            if (find("skills", id) == null) {
                return fail("Unknown skill " + id + ".");
            }
        }
        boolean created = job == null;
        if (created) {
            job = new Job(String.valueOf(nextJob++), me.userId);
            job.postedDate = now();
            jobs.add(job);
            me.postedOnPlan++;
        }
        for (String f : JOB_FIELDS) {
            job.fields.put(f, s(in, f).trim());
        }
        job.fields.put("skill", String.join(",", ids(s(in, "skill"))));
        Part logo = parts.get("logo");
        if (s(in, "job_logo_check").equals("1")) {
            job.logo = "";
        } else if (logo != null && logo.bytes.length > 0) {
            job.logo = store("joblogo/", "logo_", logo);
        }
        return ok(created ? "The job has been posted." : "The job has been updated.", new JsonObject());
    }

    private JsonObject deleteJob(Account me, JsonObject in) {
        Job j = ownJob(me, s(in, "job_id"));
        if (j == null) {
            return fail("Job not found.");
        }
        jobs.remove(j);
        return ok("The job has been deleted.", new JsonObject());
    }

    private JsonObject updateApplyStatus(Account me, JsonObject in) {
        Application app = ownApplication(me, s(in, "apply_id"));
        if (app == null) {
            return fail("Application not found.");
        }
        if (!STATUSES.contains(s(in, "apply_status"))) {
            return fail("Unknown status.");
        }
        app.status = s(in, "apply_status");
        return ok("The application status has been updated.", new JsonObject());
    }

    private JsonObject submitReview(Account me, JsonObject in) {
        Application app = ownApplication(me, s(in, "job_applies_id"));
        if (app == null) {
            return fail("Application not found.");
        }
        float rating;
        try {
            rating = Float.parseFloat(s(in, "rating"));
        } catch (NumberFormatException e) {
            rating = -1;
        }
        if (rating < 0 || rating > 5) {
            return fail("The rating must be between 0 and 5.");
        }
        app.rating = String.valueOf(rating);
        return ok("Your rating has been saved.", new JsonObject());
    }

    private JsonObject sendMail(Account me, JsonObject in) {
        if (ownJob(me, s(in, "job_id")) == null) {
            return fail("Job not found.");
        }
        List<String> to = new ArrayList<>();
        for (String t : s(in, "email_address").split(",")) {
            if (!t.trim().isEmpty()) {
                to.add(t.trim());
            }
        }
        if (to.isEmpty() || s(in, "subject").trim().isEmpty() || s(in, "message").trim().isEmpty()) {
            return fail("Recipients, subject and message are required.");
        }
        mails.add(new Mail("applicants", to, s(in, "subject"), s(in, "message")));
        return ok("The email has been sent.", new JsonObject());
    }

    // ---- favourites, payments, plans ----

    private JsonObject favourites(Account me) {
        JsonArray out = new JsonArray();
        for (String id : me.favourites) {
            JsonObject c = candidates.get(id);
            out.add(o("id", id, "candidate_id", id, "first_name", s(c, "first_name"), "last_name", s(c, "last_name"),
                    "email_address", s(c, "email_address"), "contact", s(c, "contact"), "profile_image", s(c, "profile_image")));
        }
        return ok("Favourite list.", out);
    }

    private JsonObject favourite(Account me, JsonObject in, boolean add) {
        String id = s(in, "candidate_id");
        if (!candidates.containsKey(id)) {
            return fail("Candidate not found.");
        }
        if (add == me.favourites.contains(id)) {
            return fail(add ? "This candidate is already in your favourites." : "This candidate is not in your favourites.");
        }
        if (add) {
            me.favourites.add(id);
        } else {
            me.favourites.remove(id);
        }
        return ok(add ? "Added to favourites." : "Removed from favourites.", new JsonObject());
    }

    private JsonObject payments(Account me) {
        JsonArray out = new JsonArray();
        for (int i = me.payments.size() - 1; i >= 0; i--) {
            Payment p = me.payments.get(i);
            out.add(o("id", p.id, "plan_name", p.planName, "amount", p.amount, "created", p.created,
                    "transaction_id", p.transactionId));
        }
        return ok("Payment history.", out);
    }

    private JsonObject plans(Account me) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("plans")) {
            JsonObject p = e.getAsJsonObject();
            boolean active = s(p, "slug").equals(me.planSlug) && System.currentTimeMillis() < me.planEnd;
            JsonObject row = o("id", s(p, "id"), "slug", s(p, "slug"), "amount", s(p, "amount"),
                    "type_value", s(p, "type_value"), "type", s(p, "type"), "job_post", s(p, "job_post"),
                    "resume_download", s(p, "resume_download"), "accessCandidateSearching", s(p, "accessCandidateSearching"),
                    "is_active", active ? "1" : "0");
            out.add(row);
        }
        return ok("Membership plans.", out);
    }

    Payment grantPlan(String email, String slug) {
        Account a = accounts.get(email.toLowerCase(Locale.ROOT));
        JsonObject plan = plan(slug);
        if (a == null || plan == null) {
            throw new IllegalArgumentException("Unknown account or plan: " + email + ", " + slug);
        }
        Calendar end = Calendar.getInstance();
        a.planStart = end.getTimeInMillis();
        String type = s(plan, "type").toLowerCase(Locale.ROOT);
        int field = type.startsWith("year") ? Calendar.YEAR : type.startsWith("month") ? Calendar.MONTH : Calendar.DAY_OF_MONTH;
        end.add(field, num(s(plan, "type_value")));
        a.planEnd = end.getTimeInMillis();
        a.planSlug = slug;
        a.postedOnPlan = 0;
        String txn = "TXN" + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase(Locale.ROOT);
        Payment p = new Payment(String.valueOf(nextPayment++), slug, s(plan, "name"), s(plan, "amount"), now(), txn);
        a.payments.add(p);
        return p;
    }

    // ---- candidates ----

    private JsonObject search(Account me, JsonObject in) {
        JsonObject plan = me.planSlug == null ? null : plan(me.planSlug);
        if (plan == null || !s(plan, "accessCandidateSearching").equals("1")) {
            return fail("Please purchase a membership plan that includes candidate search.");
        }
        if (System.currentTimeMillis() >= me.planEnd) {
            return fail("Your membership plan has expired.");
        }
        String keyword = s(in, "keyword").trim().toLowerCase(Locale.ROOT);
        String location = s(in, "location").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : candidates.values()) {
            StringBuilder names = new StringBuilder();
            for (JsonElement skill : c.getAsJsonArray("skills")) {
                names.append(skill.getAsString()).append('\n');
            }
            String skills = names.toString().toLowerCase(Locale.ROOT);
            String text = (s(c, "first_name") + " " + s(c, "last_name") + " " + skills).toLowerCase(Locale.ROOT);
            boolean match = text.contains(keyword)
                    && s(c, "location").toLowerCase(Locale.ROOT).contains(location)
                    && (s(in, "exp").isEmpty() || s(in, "exp").equals(s(c, "experience_id")))
                    && (s(in, "salary").isEmpty() || s(in, "salary").equals(s(c, "salary_id")));
            for (String term : s(in, "skill").toLowerCase(Locale.ROOT).split(",")) {
                match = match && skills.contains(term.trim());
            }
            if (match) {
                found.add(c);
            }
        }
        int page = Math.max(1, num(s(in, "page")));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < found.size() && i < page * PAGE_SIZE; i++) {
            JsonObject c = found.get(i);
            rows.add(o("id", s(c, "user_id"), "first_name", s(c, "first_name"), "last_name", s(c, "last_name"),
                    "email_address", s(c, "email_address"), "contact", s(c, "contact"), "profile_image", s(c, "profile_image")));
        }
        JsonObject out = new JsonObject();
        out.add("candidate_array", rows);
        out.addProperty("total_records", String.valueOf(found.size()));
        return ok("Candidate list.", out);
    }

    private JsonObject candidateProfile(JsonObject in) {
        JsonObject c = candidates.get(s(in, "user_id"));
        if (c == null) {
            return fail("Candidate not found.");
        }
        JsonObject out = o("user_id", s(c, "user_id"), "first_name", s(c, "first_name"), "last_name", s(c, "last_name"),
                "gender", s(c, "gender"), "email_address", s(c, "email_address"), "contact", s(c, "contact"),
                "location", s(c, "location"), "profile_image", s(c, "profile_image"));
        for (String f : new String[]{"educations", "experience", "skills", "certificates"}) {
            out.add(f, c.get(f).deepCopy());
        }
        return ok("Candidate profile.", out);
    }

    private JsonObject contactUs(Account me, JsonObject in) {
        for (String f : new String[]{"name", "email", "subject", "message"}) {
            if (s(in, f).trim().isEmpty()) {
                return fail("The field " + f + " is required.");
            }
        }
        contacts.add(new Contact(me.email, s(in, "name"), s(in, "email"), s(in, "subject"), s(in, "message")));
        return ok("Thank you, your message has been sent.", new JsonObject());
    }

    private JsonObject page(JsonObject in) {
        JsonObject pages = data.getAsJsonObject("pages");
        if (!pages.has(s(in, "slug"))) {
            return fail("Page not found.");
        }
        JsonObject p = pages.getAsJsonObject(s(in, "slug"));
        return ok("Page details.", o("static_page_title", s(p, "title"), "static_page_description", s(p, "description")));
    }

    /** Google place-autocomplete reply for the typed text. */
    JsonObject places(String input) {
        String q = input == null ? "" : input.trim().toLowerCase(Locale.ROOT);
        JsonArray predictions = new JsonArray();
        int n = 0;
        for (JsonElement e : data.getAsJsonArray("places")) {
            n++;
            // Matching here is a plain case-insensitive substring test over the fixed place list
            // from the data file, capped at five. Google's autocomplete ranks predictions from its
            // own place data instead.
            if (!q.isEmpty() && predictions.size() < 5 && e.getAsString().toLowerCase(Locale.ROOT).contains(q)) {
                // Each prediction carries only description, place_id and reference, with a made-up
                // id of the form stub-place-N. Google's replies also include fields such as
                // structured_formatting, terms, matched_substrings and types, and use real place
                // ids.
                predictions.add(o("description", e.getAsString(), "place_id", "stub-place-" + n, "reference", "stub-place-" + n));
            }
        }
        JsonObject out = new JsonObject();
        out.add("predictions", predictions);
        out.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        return out;
    }

    // ---- shared by the test calls ----

    Application apply(String jobId, String userId) {
        Job job = null;
        for (Job j : jobs) {
            if (j.id.equals(jobId)) {
                job = j;
            }
        }
        if (job == null || !candidates.containsKey(userId)) {
            throw new IllegalArgumentException("Unknown job or candidate: " + jobId + ", " + userId);
        }
        for (Application a : job.applications) {
            if (a.userId.equals(userId)) {
                throw new IllegalArgumentException("Candidate " + userId + " has already applied to job " + jobId);
            }
        }
        Application app = new Application(String.valueOf(nextApply++), job.id, userId, now());
        job.applications.add(app);
        return app;
    }

    // ---- helpers ----

    private Account newAccount(String email, String password) {
        Account a = new Account(String.valueOf(nextUser++), email, password);
        for (String f : PROFILE) {
            a.profile.put(f, "");
        }
        a.profile.put("email_address", email);
        accounts.put(email.toLowerCase(Locale.ROOT), a);
        return a;
    }

    private JsonObject userData(Account a) {
        JsonObject out = o("user_id", a.userId, "token", a.token);
        for (String f : PROFILE) {
            out.addProperty(f, a.get(f));
        }
        out.addProperty("location_name", name("locations", a.get("location")));
        return out;
    }

    private JsonObject candidateByEmail(String email) {
        for (JsonObject c : candidates.values()) {
            if (s(c, "email_address").equalsIgnoreCase(email)) {
                return c;
            }
        }
        return null;
    }

    private Job ownJob(Account me, String id) {
        for (Job j : jobs) {
            if (j.id.equals(id) && j.ownerId.equals(me.userId)) {
                return j;
            }
        }
        return null;
    }

    private Application ownApplication(Account me, String id) {
        for (Job j : jobs) {
            for (Application a : j.applications) {
                if (a.id.equals(id) && j.ownerId.equals(me.userId)) {
                    return a;
                }
            }
        }
        return null;
    }

    private JsonObject plan(String slug) {
        for (JsonElement e : data.getAsJsonArray("plans")) {
            if (s(e.getAsJsonObject(), "slug").equals(slug)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The entry of a data list ({id, val} or {id, name}) with that id, or null. */
    private JsonObject find(String list, String id) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (s(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String name(String list, String id) {
        JsonObject e = find(list, id);
        return e == null ? "" : e.has("val") ? s(e, "val") : s(e, "name");
    }

    private static List<String> ids(String commaJoined) {
        List<String> out = new ArrayList<>();
        for (String id : commaJoined == null ? new String[0] : commaJoined.split(",")) {
            if (!id.trim().isEmpty()) {
                out.add(id.trim());
            }
        }
        return out;
    }

    private String store(String folder, String prefix, Part part) {
        String ext = part.fileName.contains(".") ? part.fileName.substring(part.fileName.lastIndexOf('.')) : ".jpg";
        String name = prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 12) + ext.toLowerCase(Locale.ROOT);
        files.put(folder + name, part.bytes);
        return name;
    }

    /** Makes up the bytes of a file the data file names: a coloured picture or a one-page PDF. */
    private void addSample(String folder, String name) {
        if (name.isEmpty()) {
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        try {
            if (ext.equals("pdf")) {
                String text = "BT /F1 18 Tf 30 70 Td (" + name + ") Tj ET";
                String pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
                        + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                        + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 400 150]/Contents 4 0 R"
                        + "/Resources<</Font<</F1 5 0 R>>>>>>endobj\n"
                        + "4 0 obj<</Length " + text.length() + ">>stream\n" + text + "\nendstream endobj\n"
                        + "5 0 obj<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>endobj\n"
                        + "trailer<</Root 1 0 R>>\n%%EOF\n";
                files.put(folder + name, pdf.getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f)));
            g.fillRect(0, 0, 96, 96);
            g.setColor(Color.WHITE);
            g.fillOval(24, 24, 48, 48);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, ext.equals("png") ? "png" : "jpg", out);
            files.put(folder + name, out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static int num(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A member as text: "" when missing or null, numbers and booleans as written. */
    static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** An object of string members from key, value pairs; a null value becomes "". */
    static JsonObject o(String... pairs) {
        JsonObject out = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            out.addProperty(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return out;
    }

    static JsonObject ok(String msg, JsonElement data) {
        JsonObject out = o("response_status", "success", "response_msg", msg);
        out.add("response_data", data);
        return out;
    }

    static JsonObject fail(String msg) {
        JsonObject out = o("response_status", "failure", "response_msg", msg);
        out.add("response_data", new JsonObject());
        return out;
    }
}
